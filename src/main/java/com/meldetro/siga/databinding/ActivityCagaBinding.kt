// Stand-in for the class view binding (Android Gradle plugin) generates from layout/activity_caga.xml; this build has no Gradle.
package com.meldetro.siga.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.velrolin.cginterior.R

/**
 * Binds the views of layout/activity_caga.xml that the app reads.
 */
class ActivityCagaBinding private constructor(
    private val rootView: CoordinatorLayout,
    val cgCatList: RecyclerView,
    val swipeRefresh: SwipeRefreshLayout,
    val cgRoot: CoordinatorLayout
) : ViewBinding {

    /**
     * The root is the same CoordinatorLayout that cgRoot exposes, because bind passes the inflated
     * root for both.
     */
    override fun getRoot(): CoordinatorLayout = rootView

    companion object {
        /**
         * Inflates with no parent, so the root's layout attributes are not resolved against any
         * container.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityCagaBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): ActivityCagaBinding {
            // Always inflates with attachToRoot false, so the layout's own root comes back rather
            // than the parent, and that root is what bind receives.
            val root = inflater.inflate(R.layout.activity_caga, parent, false)
            // When attachToParent is true but parent is null, nothing is added and no error is
            // raised.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /** Throws NullPointerException naming the first required view that is missing. */
        @JvmStatic
        fun bind(view: View): ActivityCagaBinding {
            // Lookups run in this order, so with both views missing the exception names
            // cg_cat_list.
            val cgCatList = view.required<RecyclerView>(R.id.cg_cat_list)
            val swipeRefresh = view.required<SwipeRefreshLayout>(R.id.swipe_refresh)
            // A root of any other type throws ClassCastException, and only after both lookups have
            // succeeded.
            val root = view as CoordinatorLayout
            return ActivityCagaBinding(root, cgCatList, swipeRefresh, root)
        }

        /**
         * Searches the root's descendants for the id. A null result becomes the exception, whose
         * message carries the full resource name, ending in id/swipe_refresh for the second
         * lookup.
         */
        private fun <T : View> View.required(id: Int): T =
            ViewBindings.findChildViewById(this, id)
                ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
