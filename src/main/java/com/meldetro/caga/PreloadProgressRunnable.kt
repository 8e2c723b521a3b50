package com.meldetro.caga

import android.view.View

import com.velrolin.cginterior.R
import com.meldetro.siga.preload.PreloadActivity

/**
 * Updates the preload screen from the activity's counters.
 */
class PreloadProgressRunnable(private val activity: PreloadActivity) : Runnable {
    override fun run() {
        // The cached count is shown on every update. While pages remain uncached, it shows the
        // remaining count and progress. Otherwise it ends loading, hides the bar, and shows either
        // the complete status or the "preload more" button.
        activity.binding.txtCachedCount.text = activity.cachedCount.toString()
        if (activity.unCachedLeft > 0) {
            activity.binding.txtDescription.text = String.format(
                activity.getString(R.string.preload_description_progress),
                activity.unCachedLeft
            )
            activity.binding.loadingBar.progress = activity.progressVal
        } else {
            activity.isLoading = false
            activity.binding.loadingBar.visibility = View.GONE
            activity.binding.txtDescription.text = activity.getString(R.string.preload_description_done)
            if (activity.hasAllPagesOffline) {
                activity.displayCompleteStatus()
            } else {
                activity.binding.btnPreloadMore.visibility = View.VISIBLE
            }
        }
    }
}
