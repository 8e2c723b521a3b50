/*
 * Turns Retrofit's answer to the category request into one CatPage for a caller-supplied function,
 * saving successful pages through DBFlow first. Retrofit calls either onFailure or onResponse.
 * onResponse checks the body, then cats, then success, in that order. Only a page that passes all
 * three checks reaches the database transaction, and that transaction's success or error handler
 * sends the answer.
 */
package com.meldetro.libconn.database

import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction
import com.meldetro.libconn.model.Cat
import com.meldetro.libconn.model.CatPage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every outcome ends in one callback call; failures become a CatPage carrying the current sort,
 * success false and a message.
 */
class AppCatCallback(private val callback: (CatPage) -> Unit, private val repository: CatRepository) : Callback<CatPage> {
    override fun onFailure(call: Call<CatPage>, t: Throwable) {
        callback.invoke(CatPage(repository.sort, false, "Error retrieving data, please check your internet connection."))
    }

    override fun onResponse(call: Call<CatPage>, response: Response<CatPage>) {
        // body() is null for a non-2xx response or an empty body, which leads to the first branch.
        val catPage = response.body()
        if (catPage == null) {
            callback.invoke(CatPage(repository.sort, false, "onResponse error, null catPage."))
        } else if (catPage.cats == null) {
            // The saveAll step further down uses !! on cats, which relies on this check.
            callback.invoke(CatPage(repository.sort, false, "onResponse error, null cats."))
        } else if (!catPage.success) {
            // A page the server marks unsuccessful is passed on unchanged and is not stored.
            callback.invoke(catPage)
        } else {
            // Store the received cats locally before handing the page to the caller
            Transaction.Builder(ITransaction { databaseWrapper -> FlowManager.getModelAdapter(Cat::class.java).saveAll(catPage.cats!!, databaseWrapper) },
                    FlowManager.getDatabase(AppDatabase::class.java))
                    .success(Transaction.Success { callback.invoke(catPage) })
                    .error(Transaction.Error { _, _ -> callback.invoke(CatPage(repository.sort, false, "Update failed, transaction error.")) })
                    .build().execute()
        }
    }
}
