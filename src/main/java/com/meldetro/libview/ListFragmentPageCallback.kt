/*
 * Applies a page result to ListFragment: on success it replaces the adapter list, inserts ad slots
 * and updates the scroll listener's paging flags; on failure, while the view exists, it shows the
 * message and recreates the activity after three seconds.
 */
package com.meldetro.libview

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.DiffUtil
import com.meldetro.base.BaseActivity
import com.meldetro.libconn.model.Pint
import com.meldetro.libconn.model.PintPage
import com.meldetro.libconn.utils.DiffUtilPint

class ListFragmentPageCallback(
    private val fragment: ListFragment,
): (PintPage) -> Unit {

    override fun invoke(pintPage: PintPage) {
        with(fragment) {
            if (pintPage.success) {
                adapter.removeLoading()
                // Because the diff is dispatched before the swap, the page's list becomes the
                // displayed list and later insertions into it reach the adapter directly.
                val diffResult = DiffUtil.calculateDiff(DiffUtilPint(pintPage.pints, adapter.pints))
                diffResult.dispatchUpdatesTo(adapter)
                adapter.pints = pintPage.pints

                if (pintPage.pints.size >= 10) {
                    // element type 11 marks an inline ad slot
                    for (i in adInlineStart until pintPage.pints.size step adInlineStep) {
                        pintPage.pints.add(i, Pint().apply { view_type = 11 })
                        adapter.notifyItemRangeInserted(i, 1)
                    }
                }

                // Lets the listener request again, and stops further requests once the page
                // reports no next page.
                endlessScroll.isLoading = false
                if (!pintPage.has_next) endlessScroll.hasLoadedAllItems = true
            } else if (_binding != null) {
                (activity as? BaseActivity)?.showToast(pintPage.message)
                Handler(Looper.getMainLooper()).postDelayed(
                    { activity?.recreate() },
                    3000
                )
            }
        }
    }
}
