// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.sql.language

/**
 * One ORDER BY term, made by IProperty.asc() / desc().
 */
class OrderBy internal constructor(internal val sql: String)
