// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.structure.database

import android.database.sqlite.SQLiteStatement

/**
 * A compiled insert/update statement; adapters fill it with bindLong, bindString and bindDouble
 * (index first, from 1).
 */
typealias DatabaseStatement = SQLiteStatement
