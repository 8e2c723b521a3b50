// Stand-in for the class view binding (Android Gradle plugin) generates from layout/activity_vgrid_swipe.xml; this build has no Gradle.
package com.meldetro.siga.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import com.velrolin.cginterior.R

/**
 * Binds the views of layout/activity_vgrid_swipe.xml that the app reads.
 */
class ActivityVgridSwipeBinding private constructor(
    private val rootView: LinearLayout,
    val icLeft: ImageView,
    val icMenu: ImageView,
    val icRight: ImageView,
    val icThumbDown: ImageView,
    val icThumbUp: ImageView,
    val layoutAds: LinearLayout,
    val rvGallery: ViewPager2,
    val textRv: TextView,
    val txTitle: TextView
) : ViewBinding {

    /**
     * The LinearLayout that bind received; all nine bound views sit somewhere below it.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Detached inflate with no parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityVgridSwipeBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): ActivityVgridSwipeBinding {
            // Inflates with attachToRoot false so that the returned view is always the layout's
            // root, whatever parent is given.
            val root = inflater.inflate(R.layout.activity_vgrid_swipe, parent, false)
            // Attaching happens only when both attachToParent is true and parent is non-null;
            // otherwise the view stays detached.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /** Throws NullPointerException naming the first required view that is missing. */
        @JvmStatic
        fun bind(view: View): ActivityVgridSwipeBinding {
            // Nine lookups run in declaration order, and the first missing one throws. If ic_menu
            // and tx_title are both absent, the message names ic_menu.
            val icLeft = view.required<ImageView>(R.id.ic_left)
            val icMenu = view.required<ImageView>(R.id.ic_menu)
            val icRight = view.required<ImageView>(R.id.ic_right)
            val icThumbDown = view.required<ImageView>(R.id.ic_thumb_down)
            val icThumbUp = view.required<ImageView>(R.id.ic_thumb_up)
            val layoutAds = view.required<LinearLayout>(R.id.layout_ads)
            // The type argument is erased inside required, so a view with this id that is not a
            // ViewPager2 fails with ClassCastException at this assignment, not inside the lookup.
            val rvGallery = view.required<ViewPager2>(R.id.rv_gallery)
            val textRv = view.required<TextView>(R.id.text_rv)
            val txTitle = view.required<TextView>(R.id.tx_title)
            // A root of any other type throws ClassCastException only after all nine lookups have
            // passed.
            val root = view as LinearLayout
            return ActivityVgridSwipeBinding(root, icLeft, icMenu, icRight, icThumbDown, icThumbUp, layoutAds, rvGallery, textRv, txTitle)
        }

        /**
         * Searches the root's descendants. A null result throws NullPointerException with the id's
         * full resource name.
         */
        private fun <T : View> View.required(id: Int): T =
            ViewBindings.findChildViewById(this, id)
                ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
