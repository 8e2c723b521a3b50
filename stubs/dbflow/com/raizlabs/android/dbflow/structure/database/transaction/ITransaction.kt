// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.structure.database.transaction

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper

/**
 * The work of a Transaction, run inside one SQLite transaction on the database thread.
 */
fun interface ITransaction {
    fun execute(databaseWrapper: DatabaseWrapper)
}
