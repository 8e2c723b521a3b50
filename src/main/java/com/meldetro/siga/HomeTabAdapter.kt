package com.meldetro.siga

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleRegistry
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Serves a fixed, prebuilt fragment list; page count and order equal the list given.
 */
class HomeTabAdapter(
    manager: FragmentManager,
    lifecycle: LifecycleRegistry,
    pages: List<Fragment>
) : FragmentStateAdapter(manager, lifecycle) {

    private lateinit var pages: List<Fragment>

    init {
        this.pages = pages
    }

    override fun getItemCount(): Int {
        return pages.size
    }

    /**
     * The position must be below pages.size.
     */
    override fun createFragment(position: Int): Fragment {
        return pages[position]
    }
}
