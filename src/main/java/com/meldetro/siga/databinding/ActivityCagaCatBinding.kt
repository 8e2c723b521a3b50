// Stand-in for the class view binding (Android Gradle plugin) generates from layout/activity_caga_cat.xml; this build has no Gradle.
package com.meldetro.siga.databinding

import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar

/**
 * Binds the views of layout/activity_caga_cat.xml; CgCatActivity looks them up and builds it.
 */
class ActivityCagaCatBinding(
    private val rootView: CoordinatorLayout,
    val pintFrame: FrameLayout,
    val topAppBar: MaterialToolbar
) : ViewBinding {

    /**
     * Returns the CoordinatorLayout passed in. This binding has no inflate or bind, so the caller
     * must supply a pintFrame and a topAppBar found inside that root.
     */
    override fun getRoot(): CoordinatorLayout = rootView
}
