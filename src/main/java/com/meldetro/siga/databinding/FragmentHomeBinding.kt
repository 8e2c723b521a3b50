// Stand-in for the class view binding (Android Gradle plugin) generates from layout/fragment_home.xml; this build has no Gradle.
package com.meldetro.siga.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.velrolin.cginterior.R

/**
 * Binds the views of layout/fragment_home.xml that the app reads.
 */
class FragmentHomeBinding private constructor(
    private val rootView: LinearLayout,
    val buttonFilter: Button,
    val buttonGrid: Button,
    val buttonList: Button,
    val offlineInfoButton: Button,
    val offlineInfoLayout: LinearLayout,
    val tabs: TabLayout,
    val viewpager: ViewPager2
) : ViewBinding {

    /**
     * The LinearLayout from bind, which holds the buttons, tabs and pager.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Detached inflate: no parent, nothing attached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentHomeBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): FragmentHomeBinding {
            // The inflater never attaches, so the returned view is always the layout's own root.
            val root = inflater.inflate(R.layout.fragment_home, parent, false)
            // With a null parent this step does nothing, even if attachToParent is true.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /** Throws NullPointerException naming the first required view that is missing. */
        @JvmStatic
        fun bind(view: View): FragmentHomeBinding {
            // Seven lookups in declaration order. With button_grid and tabs both missing, the
            // message names button_grid.
            val buttonFilter = view.required<Button>(R.id.button_filter)
            val buttonGrid = view.required<Button>(R.id.button_grid)
            val buttonList = view.required<Button>(R.id.button_list)
            val offlineInfoButton = view.required<Button>(R.id.offline_info_button)
            val offlineInfoLayout = view.required<LinearLayout>(R.id.offline_info_layout)
            val tabs = view.required<TabLayout>(R.id.tabs)
            // The type is checked only at this assignment. A view with this id that is not a
            // ViewPager2 throws ClassCastException here.
            val viewpager = view.required<ViewPager2>(R.id.viewpager)
            // A root that is not a LinearLayout throws ClassCastException after all seven lookups.
            val root = view as LinearLayout
            // The arguments are matched by position, so their order must follow the constructor's.
            return FragmentHomeBinding(root, buttonFilter, buttonGrid, buttonList, offlineInfoButton, offlineInfoLayout, tabs, viewpager)
        }

        /**
         * Searches the root's descendants. A missing id becomes a NullPointerException naming its
         * resource.
         */
        private fun <T : View> View.required(id: Int): T =
            ViewBindings.findChildViewById(this, id)
                ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
