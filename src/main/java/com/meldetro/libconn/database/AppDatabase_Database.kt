// What DBFlow's annotation processor would generate from @Database on AppDatabase (the models carry
// no @Table, so the tables are listed here by hand).
package com.meldetro.libconn.database

import com.meldetro.libconn.model.Cat_Table
import com.meldetro.libconn.model.Pint_Table
import com.raizlabs.android.dbflow.config.DatabaseDefinition
import com.raizlabs.android.dbflow.structure.ModelAdapter

/**
 * AppDatabase with its two tables, Cat and Pint.
 */
class AppDatabase_Database : DatabaseDefinition() {
    /**
     * The class whose database this definition describes.
     */
    override val databaseClass: Class<*> = AppDatabase::class.java

    /**
     * Each table adapter receives this definition; a new model table is reachable through this
     * database only once its adapter is listed here.
     */
    override val modelAdapters: List<ModelAdapter<*>> = listOf(Cat_Table(this), Pint_Table(this))
}
