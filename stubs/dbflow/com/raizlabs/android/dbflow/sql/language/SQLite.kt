// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.sql.language

/**
 * Starts queries: SQLite.select().from(X::class.java).where(...).
 */
object SQLite {
    @JvmStatic
    fun select(): Select = Select()

    @JvmStatic
    fun selectCountOf(): Select = Select("COUNT(*)")
}
