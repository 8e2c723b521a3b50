// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.sql.language

/**
 * A condition (or, in Update.set, an assignment) that writes its SQL with "?" for each value and
 * adds the values to the bound arguments.
 */
sealed class SQLOperator {
    internal abstract fun appendTo(sql: StringBuilder, args: MutableList<Any?>)
}

/**
 * One column compared with one value, made by Property.eq / greaterThan.
 */
class Operator internal constructor(
    private val column: String,
    private val operation: String,
    private val value: Any?
) : SQLOperator() {
    override fun appendTo(sql: StringBuilder, args: MutableList<Any?>) {
        // Values are always bound as arguments in this stub, while DBFlow writes them into the SQL
        // text as escaped literals.
        sql.append(column).append(operation).append('?')
        args.add(value)
    }
}

/**
 * Conditions joined with AND, in parentheses.
 */
class OperatorGroup : SQLOperator() {
    private val conditions = ArrayList<SQLOperator>()

    fun and(condition: SQLOperator): OperatorGroup {
        conditions.add(condition)
        return this
    }

    override fun appendTo(sql: StringBuilder, args: MutableList<Any?>) {
        sql.append('(')
        conditions.forEachIndexed { i, condition ->
            if (i > 0) sql.append(" AND ")
            condition.appendTo(sql, args)
        }
        sql.append(')')
    }

    companion object {
        @JvmStatic
        fun clause(): OperatorGroup = OperatorGroup()
    }
}
