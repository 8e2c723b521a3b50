/*
 * Reads categories from the local DBFlow table and requests fresh ones from the backend for one
 * app id. selectCatsBySort answers asynchronously with the stored cats in the repository's sort
 * order. requestCats fetches them over HTTP, and AppCatCallback saves the results, so a later
 * select returns them.
 */
package com.meldetro.libconn.database

import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.queriable.AsyncQuery
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction
import com.meldetro.libconn.http.SigaApi
import com.meldetro.libconn.model.Cat
import com.meldetro.libconn.model.CatPage
import com.meldetro.libconn.model.Cat_Table
import java.util.ArrayList

class CatRepository(val appId : Int) {

    /**
     * Fixed at title, so only the first orderBy branch below runs. AppCatCallback also copies this
     * value into the failure pages it builds.
     */
    val sort = "title"

    val api = SigaApi.createService()

    fun selectCatsBySort(per: ((MutableList<Cat>) -> Unit)) {
        // Only rows with an id above 0 are selected.
        val cats = SQLite.select()
                .from(Cat::class.java)
                .where(Cat_Table.id.greaterThan(0))


        if (sort == "title") cats.orderBy(Cat_Table.title.asc())
        else if (sort == "new") cats.orderBy(Cat_Table.id.desc())

        try {
            // Creating the query fails with IllegalStateException when the database is not initialized
            val resultCats = AsyncQuery(cats)
            // per is called from the query's result callback, not directly by this method.
            resultCats.queryListResultCallback(QueryTransaction.QueryResultListCallback { _, tResult -> per.invoke(tResult) })
            resultCats.execute()
        } catch (e: IllegalStateException) {
            // per is still called once, with an empty list.
            per.invoke(ArrayList())
        }
    }

    /**
     * Asks the backend for this app's categories; AppCatCallback stores them and answers callback.
     */
    fun requestCats(callback: (CatPage) -> Unit) {
        api.getAppCat(appId).enqueue(AppCatCallback(callback, this))
    }

}
