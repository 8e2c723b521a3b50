// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.sql.language.property

import com.raizlabs.android.dbflow.sql.language.OrderBy

/**
 * A column that queries can be ordered by.
 */
interface IProperty<T> {
    fun asc(): OrderBy

    fun desc(): OrderBy
}
