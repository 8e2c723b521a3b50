// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.kotlinextensions

import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper

/**
 * Inserts this model through its table's adapter.
 */
fun <T : Any> T.insert(databaseWrapper: DatabaseWrapper): Long =
    FlowManager.getModelAdapter(javaClass).insert(this, databaseWrapper)

/**
 * Updates this model's row right away, in the current thread.
 */
fun <T : Any> T.update(): Boolean =
    FlowManager.getModelAdapter(javaClass).update(this, FlowManager.getWritableDatabaseForTable(javaClass))
