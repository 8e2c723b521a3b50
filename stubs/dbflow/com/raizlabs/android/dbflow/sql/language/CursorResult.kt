// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.sql.language

/**
 * The rows an async query loaded (none for an UPDATE).
 */
class CursorResult<T> internal constructor(private val models: List<T>) {
    /**
     * Holds rows already loaded and no cursor, so nothing needs closing, unlike DBFlow's closeable
     * CursorResult.
     */
    fun toList(): List<T> = models
}
