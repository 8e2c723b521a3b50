// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.structure.database

import android.database.Cursor
import android.database.CursorWrapper

/**
 * A row cursor for adapters' loadFromCursor; [cursor] is the underlying one.
 */
class FlowCursor internal constructor(val cursor: Cursor) : CursorWrapper(cursor) {
    /**
     * The column's value, or 0 when the column is missing or NULL.
     */
    fun getIntOrDefault(columnName: String): Int {
        val index = getColumnIndex(columnName)
        return if (index != -1 && !isNull(index)) getInt(index) else 0
    }

    /**
     * The column's value, or "" when the column is missing or NULL.
     */
    fun getStringOrDefault(columnName: String): String {
        val index = getColumnIndex(columnName)
        // A missing or NULL column gives "" in this stub, unlike DBFlow, whose getStringOrDefault
        // gives null.
        return if (index != -1 && !isNull(index)) getString(index) else ""
    }
}
