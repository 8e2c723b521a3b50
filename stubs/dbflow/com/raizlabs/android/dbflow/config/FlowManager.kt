// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.config

import com.raizlabs.android.dbflow.structure.ModelAdapter
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper

/**
 * Entry point: init opens the databases GeneratedDatabaseHolder lists; the getters throw
 * IllegalStateException until then.
 */
object FlowManager {
    private const val HOLDER_CLASS = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder"

    @Volatile
    private var config: FlowConfig? = null

    @Volatile
    private var databases: List<DatabaseDefinition>? = null

    /**
     * Opens the databases in the config's context; a second call for the same context keeps them,
     * one for another context (a new Application, as in tests) closes them and opens its own.
     */
    @JvmStatic
    fun init(config: FlowConfig) {
        if (this.config?.context === config.context) return
        databases?.forEach { it.wrapper.database.close() }
        val holder = Class.forName(HOLDER_CLASS).getDeclaredConstructor().newInstance() as DatabaseHolder
        for (database in holder.databaseDefinitions) database.open(config.context)
        databases = holder.databaseDefinitions
        this.config = config
    }

    /**
     * A class with no registered database or adapter makes first throw NoSuchElementException in
     * this stub, unlike DBFlow, which throws InvalidDBConfiguration.
     */
    @JvmStatic
    fun getDatabase(databaseClass: Class<*>): DatabaseDefinition =
        definitions().first { it.databaseClass == databaseClass }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T : Any> getModelAdapter(table: Class<T>): ModelAdapter<T> =
        getDatabaseForTable(table).modelAdapters.first { it.getModelClass() == table } as ModelAdapter<T>

    @JvmStatic
    fun getWritableDatabaseForTable(table: Class<*>): DatabaseWrapper = getDatabaseForTable(table).wrapper

    internal fun getDatabaseForTable(table: Class<*>): DatabaseDefinition =
        definitions().first { database -> database.modelAdapters.any { it.getModelClass() == table } }

    private fun definitions(): List<DatabaseDefinition> =
        databases ?: throw IllegalStateException("FlowManager.init has not been called")
}
