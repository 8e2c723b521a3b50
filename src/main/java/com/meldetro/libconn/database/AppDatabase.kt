/*
 * Declares the DBFlow database, at schema version 1, that AppCatCallback saves categories into.
 */
package com.meldetro.libconn.database

import com.raizlabs.android.dbflow.annotation.Database

@Database(version = AppDatabase.VERSION)
object AppDatabase {
    const val VERSION : Int = 1
}
