// Stand-in for the class view binding (Android Gradle plugin) generates from layout/activity_siga.xml; this build has no Gradle.
package com.meldetro.siga.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrolin.cginterior.R

/**
 * Binds the views of layout/activity_siga.xml that the app reads.
 */
class ActivitySigaBinding private constructor(
    private val rootView: LinearLayout,
    val bottomNav: BottomNavigationView,
    val mainfr: FrameLayout
) : ViewBinding {

    /**
     * The LinearLayout given to bind, which holds bottomNav and mainfr.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySigaBinding = inflate(inflater, null, false)

        /**
         * The parent is used only for the optional addView, never as the inflater's root.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): ActivitySigaBinding {
            // With attachToRoot false, the layout's own root is returned even when a parent is
            // given, so bind always sees that root.
            val root = inflater.inflate(R.layout.activity_siga, parent, false)
            // A true attachToParent with a null parent is silently ignored.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /** Throws NullPointerException naming the first required view that is missing. */
        @JvmStatic
        fun bind(view: View): ActivitySigaBinding {
            // bottom_nav is looked up before mainfr, so when both are missing the exception names
            // bottom_nav.
            val bottomNav = view.required<BottomNavigationView>(R.id.bottom_nav)
            val mainfr = view.required<FrameLayout>(R.id.mainfr)
            // A root that is not a LinearLayout throws ClassCastException after both lookups.
            val root = view as LinearLayout
            return ActivitySigaBinding(root, bottomNav, mainfr)
        }

        /**
         * Searches descendants of the root. A missing id throws NullPointerException with its full
         * resource name.
         */
        private fun <T : View> View.required(id: Int): T =
            ViewBindings.findChildViewById(this, id)
                ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
