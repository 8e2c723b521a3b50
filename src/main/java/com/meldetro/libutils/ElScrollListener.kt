/*
 * Drives endless scrolling for a RecyclerView. Each scroll event reads the item count and first
 * visible position from whichever of the three supported layout managers was passed in. When the
 * user nears the end, it asks the subclass for more data. The isLoading and hasLoadedAllItems
 * flags are shared with the caller. isLoading starts true, so the caller must clear it after each
 * batch arrives, or set hasLoadedAllItems to stop further requests. A second hook reports when the
 * first visible position moves.
 */
package com.meldetro.libutils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

abstract class ElScrollListener(manager: RecyclerView.LayoutManager, private val threshold: Int) : RecyclerView.OnScrollListener() {
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var firstVisibleItem = 0
    private var lastVisibleItem = 0
    private var currentPage = 0 // Sets the current page number
    var isLoading = false // True if we are still waiting for the last set of data to load.
    var hasLoadedAllItems = false
    private var gridLayoutManager: GridLayoutManager? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var staggeredGridLayoutManager: StaggeredGridLayoutManager? = null

    private var spanArray: IntArray? = null

    init {
        isLoading = true
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first or grids would
        // be stored in the linear field.
        if (manager is GridLayoutManager) {
            gridLayoutManager = manager
        } else if (manager is LinearLayoutManager) {
            linearLayoutManager = manager
        } else if (manager is StaggeredGridLayoutManager) {
            staggeredGridLayoutManager = manager
            spanArray = IntArray(manager.spanCount)
        } else {
            throw IllegalArgumentException("Selected LayoutManager has not supported")
        }
    }

    final override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        visibleItemCount = recyclerView.childCount
        linearLayoutManager?.let {
            totalItemCount = it.itemCount
            firstVisibleItem = it.findFirstVisibleItemPosition()
        } ?: gridLayoutManager?.let {
            totalItemCount = it.itemCount
            firstVisibleItem = it.findFirstVisibleItemPosition()
        } ?: staggeredGridLayoutManager?.let {
            // For staggered grids only the first span's first visible position is used.
            val spans = spanArray ?: IntArray(it.spanCount)
            totalItemCount = it.itemCount
            it.findFirstVisibleItemPositions(spans)
            firstVisibleItem = spans[0]
        }

        recyclerView.computeVerticalScrollOffset()
        // Example: first visible 40, threshold 5, 60 items and 15 on screen gives 45 >= 45, so one
        // load starts. isLoading then blocks repeat requests until the caller resets it.
        if (!isLoading && !hasLoadedAllItems && firstVisibleItem + threshold >= totalItemCount - visibleItemCount) {
            currentPage++
            isLoading = true
            onLoadMore(totalItemCount)
        }

        if (firstVisibleItem != lastVisibleItem) {
            // The hook receives the previously recorded first position, which is 0 before any
            // change, not the new one.
            onVisibleChanged(lastVisibleItem)
            lastVisibleItem = firstVisibleItem
        }
    }

    abstract fun onLoadMore(totalCount: Int)
    abstract fun onVisibleChanged(position: Int)
}
