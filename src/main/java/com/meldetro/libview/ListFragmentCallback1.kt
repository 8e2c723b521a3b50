/*
 * Writes category rows inside a database transaction and forwards pull-to-refresh to a
 * ListFragment. The one target is read as a list of Cat in execute and as a ListFragment in
 * onRefresh, so each instance serves only the role its target fits.
 */
package com.meldetro.libview

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.raizlabs.android.dbflow.kotlinextensions.insert
import com.raizlabs.android.dbflow.kotlinextensions.update
import com.raizlabs.android.dbflow.sql.language.Select
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction
import com.meldetro.libconn.model.Cat
import com.meldetro.libconn.model.Cat_Table

class ListFragmentCallback1(private val target: Any): ITransaction, SwipeRefreshLayout.OnRefreshListener {
    override fun execute(databaseWrapper: DatabaseWrapper) {
        for (cat in target as List<Cat>) {
            cat.image_url = cat.image_url.replace("http://www.", "http://")
            val rst = Select().from(Cat::class.java).where(Cat_Table.id.eq(cat.id)).querySingle()
            // A row with the same id gets only title, descr and image_url overwritten; otherwise
            // the incoming object is inserted.
            if (rst != null) {
                rst.title = cat.title
                rst.descr = cat.descr
                rst.image_url = cat.image_url
                rst.update()
            } else {
                cat.insert(databaseWrapper)
            }
        }
    }

    override fun onRefresh() {
        with (target as ListFragment) {
            resetData()
        }
    }
}
