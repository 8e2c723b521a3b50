// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.config

/**
 * Lists the app's databases; FlowManager.init loads the subclass named GeneratedDatabaseHolder in
 * this package, which DBFlow's annotation processor would write for the app.
 */
abstract class DatabaseHolder {
    abstract val databaseDefinitions: List<DatabaseDefinition>
}
