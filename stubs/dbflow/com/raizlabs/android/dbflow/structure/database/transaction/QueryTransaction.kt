// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.structure.database.transaction

import com.raizlabs.android.dbflow.sql.language.CursorResult
import com.raizlabs.android.dbflow.sql.language.Where
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper

/**
 * The transaction of an AsyncQuery: runs the query, then posts the rows to the callbacks on the
 * main thread.
 */
class QueryTransaction<T : Any> internal constructor(
    private val query: Where<T>,
    private val listCallback: QueryResultListCallback<T>?,
    private val resultCallback: QueryResultCallback<T>?
) : ITransaction {
    fun interface QueryResultListCallback<T : Any> {
        fun onListQueryResult(transaction: QueryTransaction<T>, tResult: MutableList<T>)
    }

    fun interface QueryResultCallback<T : Any> {
        fun onQueryResult(transaction: QueryTransaction<T>, result: CursorResult<T>)
    }

    override fun execute(databaseWrapper: DatabaseWrapper) {
        // Rows are read into one list shared by both callbacks, whereas DBFlow's CursorResult
        // wraps an open cursor.
        val models = query.queryList(databaseWrapper)
        Transaction.runOnMain {
            listCallback?.onListQueryResult(this, models)
            resultCallback?.onQueryResult(this, CursorResult(models))
        }
    }
}
