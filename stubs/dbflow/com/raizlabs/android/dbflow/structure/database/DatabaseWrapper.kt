// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.structure.database

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteProgram
import android.database.sqlite.SQLiteStatement

/**
 * An open database, handed to transactions and adapters.
 */
class DatabaseWrapper internal constructor(internal val database: SQLiteDatabase) {
    /**
     * Code outside this module cannot run SQL through this wrapper, unlike DBFlow's
     * DatabaseWrapper, which offers execSQL, rawQuery and compileStatement.
     */
    internal fun compile(sql: String, args: List<Any?> = emptyList()): SQLiteStatement =
        database.compileStatement(sql).also { bind(it, args) }

    internal fun query(sql: String, args: List<Any?>): Cursor =
        database.rawQueryWithFactory({ _, driver, editTable, query ->
            bind(query, args)
            SQLiteCursor(driver, editTable, query)
        }, sql, null, null)

    /**
     * Binds each value by its type: booleans as 1/0, whole numbers as integers, Float/Double as
     * reals, null as NULL, anything else as text.
     */
    private fun bind(program: SQLiteProgram, args: List<Any?>) {
        args.forEachIndexed { i, value ->
            when (value) {
                null -> program.bindNull(i + 1)
                is Boolean -> program.bindLong(i + 1, if (value) 1 else 0)
                is Float, is Double -> program.bindDouble(i + 1, (value as Number).toDouble())
                is Number -> program.bindLong(i + 1, value.toLong())
                else -> program.bindString(i + 1, value.toString())
            }
        }
    }
}
