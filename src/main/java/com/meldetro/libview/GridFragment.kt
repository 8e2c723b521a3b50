/*
 * Shows pints in a three-column grid that loads further pages as the user scrolls, resets on
 * pull-to-refresh, and opens SwipeActivity when an item is tapped. onCreateView sets up the grid,
 * adapter, refresh and scroll listener, then calls resetData, which empties the list and requests
 * the first page through requestNextPage. Each load adds a loading row, asks repo for a page,
 * diffs the returned list in and clears the scroll listener's loading flag. Before SwipeActivity
 * opens, the paging state goes to prefs, and swipeLauncher reads it back on return to reload the
 * page and scroll to the tapped item.
 */
package com.meldetro.libview

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.core.content.edit
import com.bumptech.glide.Glide
import com.velrolin.cginterior.R
import com.meldetro.base.BaseActivity
import com.meldetro.libconn.model.Pint
import com.meldetro.libconn.utils.DiffUtilPint
import com.meldetro.libutils.ElScrollListener
import com.meldetro.siga.databinding.FragmentBasePintsBinding

class GridFragment : BaseFragment() {

    lateinit var adapter: MainFragmentAdapter
    lateinit var swipeRefresh: SwipeRefreshLayout
    var _binding: FragmentBasePintsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that span the !! throws
     * NullPointerException, which is why the async callbacks test _binding first.
     */
    private val binding get() = _binding!!
    lateinit var endlessScroll: ElScrollListener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBasePintsBinding.inflate(inflater, container, false)
        val root: View = binding.root

        repo.apply {
            localLimit = 90
            localPrevTreshold = 30
        }

        binding.rvGallery.apply {
            layoutManager = GridLayoutManager(context, 3).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // This lookup reads adapter, which is only assigned further down; that works
                    // because span sizes are asked for during layout, after the adapter is
                    // attached.
                    override fun getSpanSize(position: Int): Int {
                        // items of view type 2 take the whole row
                        return if (this@GridFragment.adapter.getItemViewType(position) == 2) 3
                        else 1
                    }
                }
            }
        }
        // On a tap, the page counters and the tapped position are saved to prefs so that
        // swipeLauncher can restore them when SwipeActivity returns.
        adapter = MainFragmentAdapter(Glide.with(this)) { position ->
            prefs.prefs.edit {
                putInt("local_curr_page", repo.localCurrPage)
                putInt("server_curr_page", repo.serverCurrPage)
                putInt("adapter_position", position)
                putBoolean("server_has_next", repo.serverHasNext)
            }
            val i = Intent(context, SwipeActivity::class.java).apply {
                putExtra("sort", sort)
                putExtra("cat_id", catId)
            }
            swipeLauncher.launch(i)
        }
        binding.rvGallery.adapter = adapter

        swipeRefresh = root.findViewById(R.id.swipe_refresh)
        swipeRefresh.setOnRefreshListener {
            resetData()
        }

        endlessScroll = object : ElScrollListener(
            binding.rvGallery.layoutManager!!,
            6
        ) {
            override fun onLoadMore(totalCount: Int) {
                // The first page is already requested by resetData, so a load starts here only
                // once the list holds more than one row.
                if (totalCount > 1) {
                    requestNextPage()
                }
            }

            override fun onVisibleChanged(visible: Int) {}
        }

        // resetData sets a flag on endlessScroll, so it has to run after the listener is built; it
        // also requests the first page.
        resetData()
        binding.rvGallery.addOnScrollListener(endlessScroll)

        return root
    }

    /**
     * Registered as a property initializer because result callbacks must be registered before the
     * fragment is started.
     */
    val swipeLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (isRepoInitialized()) {
            repo.apply {
                // Missing values fall back to page 0 and to server_has_next being true.
                localCurrPage = prefs.read(0, "local_curr_page")
                serverCurrPage = prefs.read(0, "server_curr_page")
                serverHasNext = prefs.read("server_has_next", true)
            }
            binding.rvGallery.post {
                adapter.addLoading()
                repo.selectPintsByPage(repo.localCurrPage) { page ->
                    if (page.success) {
                        // Drops the trailing row added by the addLoading call above before the
                        // page is diffed in.
                        if (adapter.pints.size > 0) {
                            adapter.removeLast()
                        }
                        val newPints = page.pints
                        // The diff is taken against the list the adapter still holds, so it must
                        // run before adapter.pints is replaced.
                        DiffUtil.calculateDiff(DiffUtilPint(newPints, adapter.pints)).dispatchUpdatesTo(adapter)
                        adapter.pints = newPints

                        endlessScroll.isLoading = false
                        if (!page.has_next) endlessScroll.hasLoadedAllItems = true
                    } else {
                        if (_binding != null) {
                            (activity as BaseActivity).showToast(page.message)
                            if (adapter.pints.size > 0) {
                                adapter.removeLast()
                            }
                            endlessScroll.isLoading = false
                        }
                    }

                    val position = prefs.read(0, "adapter_position")
                    // Position 0 needs no scroll, and a saved position past the end of the
                    // reloaded list is skipped: for example, 45 with 30 pints.
                    if (position > 0) {
                        try {
                            if (adapter.pints.size > position)
                                binding.rvGallery.scrollToPosition(position)
                        } catch (e: NullPointerException) {
                            Log.d("ERROR scrollToPosition", "NullPointerException")
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun requestNextPage() {
        // Hides the pull-to-refresh spinner, because paging shows its own loading row.
        swipeRefresh.isRefreshing = false
        // Posting moves the adapter changes past the current scroll or layout pass, since
        // RecyclerView rejects changes made during one.
        binding.rvGallery.post {
            adapter.addLoading()
            repo.nextPageLoop { page ->
                if (page.success) {
                    if (adapter.pints.size > 0) {
                        adapter.removeLast()
                    }
                    val newPints = page.pints
                    DiffUtil.calculateDiff(DiffUtilPint(newPints, adapter.pints)).dispatchUpdatesTo(adapter)
                    adapter.pints = newPints

                    endlessScroll.isLoading = false
                    if (!page.has_next) endlessScroll.hasLoadedAllItems = true
                } else {
                    if (_binding != null) {
                        (activity as BaseActivity).showToast(page.message)
                        if (adapter.pints.size > 0) {
                            adapter.removeLast()
                        }
                        endlessScroll.isLoading = false
                    }
                }
            }
        }
    }

    fun resetData() {
        Glide.get(requireContext()).clearMemory()
        val emptyPints = mutableListOf<Pint>()
        DiffUtil.calculateDiff(DiffUtilPint(emptyPints, adapter.pints)).dispatchUpdatesTo(adapter)
        adapter.pints = emptyPints
        repo.resetData()
        // Stores 0 under a key built by joining catId and sort; for example, catId 12 and sort 3
        // give last_page_123.
        this.prefs.write(0, "last_page_${this.catId}${this.sort}")
        // Clearing this lets the scroll listener page again after an earlier page reported that
        // there was no next page.
        endlessScroll.hasLoadedAllItems = false
        requestNextPage()
    }
}
