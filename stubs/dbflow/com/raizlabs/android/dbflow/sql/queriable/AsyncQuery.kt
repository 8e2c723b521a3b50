// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.sql.queriable

import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Where
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction

/**
 * Runs [query] on the database thread and hands the result to the callbacks on the main thread.
 * Creating one before FlowManager.init throws IllegalStateException.
 */
class AsyncQuery<T : Any>(private val query: Where<T>) {
    private val database = FlowManager.getDatabaseForTable(query.table)
    private var listCallback: QueryTransaction.QueryResultListCallback<T>? = null
    private var resultCallback: QueryTransaction.QueryResultCallback<T>? = null

    fun queryListResultCallback(callback: QueryTransaction.QueryResultListCallback<T>): AsyncQuery<T> =
        apply { listCallback = callback }

    fun queryResultCallback(callback: QueryTransaction.QueryResultCallback<T>): AsyncQuery<T> =
        apply { resultCallback = callback }

    fun execute() {
        Transaction.Builder(QueryTransaction(query, listCallback, resultCallback), database).build().execute()
    }
}
