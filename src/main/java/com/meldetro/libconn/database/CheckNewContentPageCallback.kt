/*
 * When a server page fails, this reports zero; when it succeeds, it reads local page 1 and counts
 * the uncached pints there.
 */
package com.meldetro.libconn.database

import com.meldetro.libconn.model.PintPage

class CheckNewContentPageCallback (private val repository: PintRepository,
                                   private val callback: (newCount: Int) -> Unit) : (PintPage) -> Unit {
    override fun invoke(serverPage: PintPage) {
        if (!serverPage.success) {
            callback(0)
        } else {
            repository.selectPintsByPage(1, CheckNewContentCountCallback(callback))
        }
    }
}
