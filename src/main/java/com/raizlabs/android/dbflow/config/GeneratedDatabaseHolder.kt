// What DBFlow's annotation processor would generate for this app: the holder FlowManager.init
// loads by this fixed class name.
package com.raizlabs.android.dbflow.config

import com.meldetro.libconn.database.AppDatabase_Database

/**
 * The app's one database, AppDatabase.
 */
class GeneratedDatabaseHolder : DatabaseHolder() {
    /**
     * A new list is built for each holder instance. Another database needs its definition added
     * here.
     */
    override val databaseDefinitions: List<DatabaseDefinition> = listOf(AppDatabase_Database())
}
