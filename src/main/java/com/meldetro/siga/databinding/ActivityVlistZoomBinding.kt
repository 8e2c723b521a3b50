// Stand-in for the class view binding (Android Gradle plugin) generates from layout/activity_vlist_zoom.xml; this build has no Gradle.
package com.meldetro.siga.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.MaterialToolbar
import com.velrolin.cginterior.R

/**
 * Binds the views of layout/activity_vlist_zoom.xml that the app reads.
 */
class ActivityVlistZoomBinding private constructor(
    private val rootView: LinearLayout,
    val topAppBar: MaterialToolbar,
    val vlistZoomPhotoview: ImageView
) : ViewBinding {

    /**
     * The LinearLayout passed to bind, which holds the toolbar and the image.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityVlistZoomBinding = inflate(inflater, null, false)

        /**
         * The parent is only ever used for addView; the inflater never attaches by itself.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): ActivityVlistZoomBinding {
            // attachToRoot false makes inflate return the layout's root, which is what bind needs.
            val root = inflater.inflate(R.layout.activity_vlist_zoom, parent, false)
            // A null parent with attachToParent true leaves the view detached without error.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /** Throws NullPointerException naming the first required view that is missing. */
        @JvmStatic
        fun bind(view: View): ActivityVlistZoomBinding {
            // top_app_bar is checked before vlist_zoom_photoview, so it is the one named when both
            // are missing.
            val topAppBar = view.required<MaterialToolbar>(R.id.top_app_bar)
            // The type is only ImageView, so any ImageView subclass with this id binds.
            val vlistZoomPhotoview = view.required<ImageView>(R.id.vlist_zoom_photoview)
            // Any non-LinearLayout root throws ClassCastException after the two lookups.
            val root = view as LinearLayout
            return ActivityVlistZoomBinding(root, topAppBar, vlistZoomPhotoview)
        }

        /**
         * Missing ids become a NullPointerException carrying the resource name.
         */
        private fun <T : View> View.required(id: Int): T =
            ViewBindings.findChildViewById(this, id)
                ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
