// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.annotation

/**
 * Marks a database class; [version] is the schema version its SQLite file is opened with.
 */
@Target(AnnotationTarget.CLASS)
annotation class Database(val version: Int)
