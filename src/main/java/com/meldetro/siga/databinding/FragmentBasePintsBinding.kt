// Stand-in for the class view binding (Android Gradle plugin) generates from layout/fragment_base_pints.xml; this build has no Gradle.
package com.meldetro.siga.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.velrolin.cginterior.R

/**
 * Binds the views of layout/fragment_base_pints.xml that the app reads.
 */
class FragmentBasePintsBinding private constructor(
    private val rootView: SwipeRefreshLayout,
    val rvGallery: RecyclerView
) : ViewBinding {

    /**
     * The root is the SwipeRefreshLayout itself, and it contains rv_gallery.
     */
    override fun getRoot(): SwipeRefreshLayout = rootView

    companion object {
        /**
         * Detached inflate with no parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentBasePintsBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): FragmentBasePintsBinding {
            // attachToRoot false keeps the returned view the SwipeRefreshLayout root, even when a
            // parent is given.
            val root = inflater.inflate(R.layout.fragment_base_pints, parent, false)
            // Added to the parent only when one exists and attachToParent is true.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /** Throws NullPointerException naming the first required view that is missing. */
        @JvmStatic
        fun bind(view: View): FragmentBasePintsBinding {
            // The only required lookup. Without rv_gallery, binding throws before the root is
            // checked.
            val rvGallery = view.required<RecyclerView>(R.id.rv_gallery)
            // A root that is not a SwipeRefreshLayout throws ClassCastException.
            val root = view as SwipeRefreshLayout
            return FragmentBasePintsBinding(root, rvGallery)
        }

        /**
         * Searches descendants of the root. A null result throws with the full resource name of
         * the id.
         */
        private fun <T : View> View.required(id: Int): T =
            ViewBindings.findChildViewById(this, id)
                ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
