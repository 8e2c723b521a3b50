/*
 * Handles the result of requestCats: on success it re-reads the cache through CatListCallback; on
 * failure it toasts the message and stops the refresh spinner.
 */
package com.meldetro.caga

import com.meldetro.libconn.model.CatPage

class CatPageCallback(private val activity: CagaActivity) : (CatPage) -> Unit {
    override fun invoke(catPage: CatPage) {
        if (catPage.success) {
            activity.repo.selectCatsBySort(CatListCallback(activity))
        } else {
            activity.showToast(catPage.message)
            activity.binding.swipeRefresh.isRefreshing = false
        }
    }
}
