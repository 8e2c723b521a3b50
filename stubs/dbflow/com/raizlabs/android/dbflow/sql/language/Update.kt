// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.sql.language

/**
 * UPDATE of the table of [table]: Update(X::class.java).set(prop.eq(v)).where(...).async().
 */
class Update<T : Any>(private val table: Class<T>) {
    private var assignments: Array<out SQLOperator> = emptyArray()

    fun set(vararg assignments: SQLOperator): Update<T> {
        this.assignments = assignments
        return this
    }

    fun where(vararg conditions: SQLOperator): Where<T> = Where(table, null, assignments, conditions)
}
