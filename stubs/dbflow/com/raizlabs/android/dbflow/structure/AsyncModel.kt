// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.structure

import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction

/**
 * Writes [model] on the database thread, after any work already queued there.
 */
class AsyncModel<T : Any>(private val model: T) {
    fun update() {
        val adapter = FlowManager.getModelAdapter(model.javaClass)
        val database = FlowManager.getDatabaseForTable(model.javaClass)
        Transaction.Builder(ITransaction { adapter.update(model, it) }, database).build().execute()
    }
}
