/*
 * Counts the pints on a local page whose has_cached flag is false and passes that count to the
 * wrapped callback.
 */
package com.meldetro.libconn.database

import com.meldetro.libconn.model.PintPage

class CheckNewContentCountCallback(private val callback: (newCount: Int) -> Unit) : (PintPage) -> Unit {
    override fun invoke(localPage: PintPage) {
        var newCount = 0
        for (pint in localPage.pints) {
            if (!pint.has_cached) newCount++
        }
        callback(newCount)
    }

}
