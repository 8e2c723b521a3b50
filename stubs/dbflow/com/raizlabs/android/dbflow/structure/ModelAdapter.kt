// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.structure

import com.raizlabs.android.dbflow.config.DatabaseDefinition
import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.property.IProperty
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper
import com.raizlabs.android.dbflow.structure.database.FlowCursor

/**
 * Maps a model class to its table. Subclasses give the SQL and the binding/loading code; this
 * class runs inserts and updates through their compiled statements.
 */
abstract class ModelAdapter<T : Any>(@Suppress("UNUSED_PARAMETER") databaseDefinition: DatabaseDefinition?) {
    abstract fun getModelClass(): Class<T>

    abstract fun getTableName(): String

    abstract fun getCreationQuery(): String

    abstract fun getCompiledStatementQuery(): String

    abstract fun getUpdateStatementQuery(): String

    abstract fun getPrimaryConditionClause(model: T): OperatorGroup

    /**
     * The table's columns, for adapters that list them; nothing here reads them.
     */
    open fun getAllColumnProperties(): Array<IProperty<*>> = emptyArray()

    abstract fun newInstance(): T

    abstract fun loadFromCursor(cursor: FlowCursor, model: T)

    abstract fun bindToInsertStatement(statement: DatabaseStatement, model: T)

    abstract fun bindToUpdateStatement(updateStatement: DatabaseStatement, model: T)

    abstract fun exists(model: T, databaseWrapper: DatabaseWrapper): Boolean

    /**
     * Runs the compiled insert statement; gives the new row id.
     */
    fun insert(model: T, databaseWrapper: DatabaseWrapper): Long =
        databaseWrapper.compile(getCompiledStatementQuery()).use {
            // Unlike DBFlow's insert, this stub neither writes the new row id back into the
            // model's auto-increment field nor sends model-change notifications.
            bindToInsertStatement(it, model)
            it.executeInsert()
        }

    /**
     * Runs the update statement; true when a row changed.
     */
    fun update(model: T, databaseWrapper: DatabaseWrapper): Boolean =
        databaseWrapper.compile(getUpdateStatementQuery()).use {
            bindToUpdateStatement(it, model)
            it.executeUpdateDelete() > 0
        }

    /**
     * Saves each model: an update when exists() finds its row, else an insert.
     */
    fun saveAll(models: Collection<T>, databaseWrapper: DatabaseWrapper) {
        for (model in models) {
            // An update that changes no row is not followed by an insert in this stub, while
            // DBFlow's save falls back to an insert in that case.
            if (exists(model, databaseWrapper)) update(model, databaseWrapper) else insert(model, databaseWrapper)
        }
    }
}
