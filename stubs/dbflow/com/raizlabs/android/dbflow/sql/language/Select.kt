// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.sql.language

/**
 * The SELECT part of a query: all columns, or COUNT(*) from SQLite.selectCountOf().
 */
class Select internal constructor(internal val columns: String) {
    constructor() : this("*")

    fun <T : Any> from(table: Class<T>): From<T> = From(this, table)
}
