// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.sql.language

/**
 * A select over the table of [table]; the table name is looked up when the query runs.
 */
class From<T : Any>(internal val select: Select, internal val table: Class<T>) {
    fun where(vararg conditions: SQLOperator): Where<T> = Where(this, *conditions)
}
