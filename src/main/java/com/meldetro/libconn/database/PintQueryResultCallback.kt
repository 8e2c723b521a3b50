/*
 * Adapts a DBFlow query callback for Pint queries: when any query finishes, it reports true and
 * ignores the returned rows.
 */
package com.meldetro.libconn.database

import com.raizlabs.android.dbflow.sql.language.CursorResult
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction
import com.meldetro.libconn.model.Pint

class PintQueryResultCallback(private val callback: (isCached: Boolean) -> Unit) : QueryTransaction.QueryResultCallback<Pint> {
    override fun onQueryResult(transaction: QueryTransaction<Pint>, result: CursorResult<Pint>) {
        callback(true)
    }
}
