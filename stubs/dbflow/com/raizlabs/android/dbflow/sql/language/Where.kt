// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.sql.language

import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.property.IProperty
import com.raizlabs.android.dbflow.sql.queriable.AsyncQuery
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper
import com.raizlabs.android.dbflow.structure.database.FlowCursor

/**
 * The WHERE part of a select (from From.where) or of an update (from Update.where), with ORDER BY,
 * LIMIT and OFFSET. Conditions are joined with AND; every value, limit and offset is bound.
 */
class Where<T : Any> internal constructor(
    internal val table: Class<T>,
    private val select: Select?,
    private val assignments: Array<out SQLOperator>,
    conditions: Array<out SQLOperator>
) {
    constructor(from: From<T>, vararg conditions: SQLOperator) :
        this(from.table, from.select, emptyArray(), conditions)

    private val conditions = conditions.toMutableList()
    private val orders = ArrayList<OrderBy>()
    private var limit: Int? = null
    private var offset: Int? = null

    fun and(condition: SQLOperator): Where<T> = apply { conditions.add(condition) }

    fun orderBy(orderBy: OrderBy): Where<T> = apply { orders.add(orderBy) }

    fun orderBy(property: IProperty<*>, ascending: Boolean): Where<T> =
        orderBy(if (ascending) property.asc() else property.desc())

    fun limit(count: Int): Where<T> = apply { limit = count }

    fun offset(count: Int): Where<T> = apply { offset = count }

    /**
     * Runs later on the database thread; throws IllegalStateException before FlowManager.init.
     */
    fun async(): AsyncQuery<T> = AsyncQuery(this)

    /**
     * This stub loads every matching row and keeps the first, without the LIMIT 1 that DBFlow's
     * querySingle adds.
     */
    fun querySingle(): T? = queryList(FlowManager.getWritableDatabaseForTable(table)).firstOrNull()

    /**
     * The first column of the first row, e.g. the count of selectCountOf().
     */
    fun longValue(): Long = longValue(FlowManager.getWritableDatabaseForTable(table))

    fun longValue(databaseWrapper: DatabaseWrapper): Long {
        val args = ArrayList<Any?>()
        return databaseWrapper.compile(toSql(args), args).use { it.simpleQueryForLong() }
    }

    fun hasData(databaseWrapper: DatabaseWrapper): Boolean = longValue(databaseWrapper) > 0

    /**
     * Loads the selected rows through the table's adapter; an update is executed and gives none.
     */
    internal fun queryList(databaseWrapper: DatabaseWrapper): MutableList<T> {
        val args = ArrayList<Any?>()
        val sql = toSql(args)
        val models = ArrayList<T>()
        if (select == null) {
            databaseWrapper.compile(sql, args).use { it.executeUpdateDelete() }
            return models
        }
        val adapter = FlowManager.getModelAdapter(table)
        FlowCursor(databaseWrapper.query(sql, args)).use { cursor ->
            while (cursor.moveToNext()) {
                val model = adapter.newInstance()
                adapter.loadFromCursor(cursor, model)
                models.add(model)
            }
        }
        return models
    }

    private fun toSql(args: MutableList<Any?>): String {
        val tableName = FlowManager.getModelAdapter(table).getTableName()
        val sql = StringBuilder()
        if (select != null) {
            sql.append("SELECT ").append(select.columns).append(" FROM ").append(tableName)
        } else {
            sql.append("UPDATE ").append(tableName).append(" SET ")
            assignments.forEachIndexed { i, assignment ->
                if (i > 0) sql.append(", ")
                assignment.appendTo(sql, args)
            }
        }
        conditions.forEachIndexed { i, condition ->
            sql.append(if (i == 0) " WHERE " else " AND ")
            condition.appendTo(sql, args)
        }
        if (orders.isNotEmpty()) sql.append(" ORDER BY ").append(orders.joinToString(", ") { it.sql })
        // Limit and offset are bound as arguments in this stub, while DBFlow writes them into the
        // SQL as literals and writes OFFSET alone when no limit is set.
        limit?.let { sql.append(" LIMIT ?"); args.add(it) }
        // SQLite takes OFFSET only after a LIMIT; -1 means no limit.
        offset?.let { sql.append(if (limit == null) " LIMIT -1 OFFSET ?" else " OFFSET ?"); args.add(it) }
        return sql.toString()
    }
}
