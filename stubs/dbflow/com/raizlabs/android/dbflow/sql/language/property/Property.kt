// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.sql.language.property

import com.raizlabs.android.dbflow.sql.language.Operator
import com.raizlabs.android.dbflow.sql.language.OrderBy

/**
 * A column of type T; its conditions pass the value as a bound argument. The table, when given,
 * is only informative: every query names its own table.
 */
class Property<T>(@Suppress("UNUSED_PARAMETER") table: Class<*>?, name: String) : IProperty<T> {
    constructor(name: String) : this(null, name)

    private val column = "`$name`"

    fun eq(value: T): Operator = Operator(column, "=", value)

    fun greaterThan(value: T): Operator = Operator(column, ">", value)

    override fun asc(): OrderBy = OrderBy("$column ASC")

    override fun desc(): OrderBy = OrderBy("$column DESC")
}
