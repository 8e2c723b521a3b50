/*
 * Shows the freshly cached list through processCatsData, then stamps last_app_cat_request_time,
 * which drives the 24-hour refresh check.
 */
package com.meldetro.caga

import com.meldetro.libconn.model.Cat

class CatListCallback(private val activity: CagaActivity) : (MutableList<Cat>) -> Unit {
    override fun invoke(list: MutableList<Cat>) {
        activity.processCatsData(list)
        activity.prefs.write("last_app_cat_request_time", System.currentTimeMillis())
    }
}
