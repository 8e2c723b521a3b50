/*
 * Keeps a local DBFlow table of pints in step with paged server results for one app, category and
 * sort mode, and serves the rows back as fixed-size local pages. nextPageLoop reads the next local
 * page. While that page is short and the server has more, it fetches the next server page, stores
 * it through updatePage and reads the same local page again. Paging position lives in mutable
 * fields that these methods share, and resetData winds it back to the start. Database and network
 * work runs asynchronously and delivers results through callbacks, except countPintsCached, which
 * suspends.
 */
package com.meldetro.libconn.database

import android.util.Log
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.language.Update
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction
import com.meldetro.libconn.http.SigaApi
import com.meldetro.libconn.model.Pint
import com.meldetro.libconn.model.PintPage
import com.meldetro.libconn.model.Pint_Table
import com.meldetro.libconn.model.Rating
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PintRepository(val appid: Int,
                     val catid: Int,
                     val sort: String) {

    val api: SigaApi = SigaApi.createService()
    /**
     * Sent with every server page request and every rating post.
     */
    var usercode: String = ""

    // server/local database paging configs
    var hideDownvoted = true
    /**
     * Keeps only rows with my_vote above -1, and does not apply when sort is "fav".
     */
    var hideViewed = false
    /**
     * Last server page synced; the next fetch requests this value plus one.
     */
    var serverCurrPage = 0
    /**
     * Deepest server page reached so far; resetData leaves it as it is.
     */
    var serverMaxPage = 0
    var serverPerPage = 180
    /**
     * Number of local pages already delivered; the next read asks for localCurrPage + 1.
     */
    var localCurrPage = 0
    /**
     * Set from each successful server page; once it is false, nextPageLoop stops fetching from the
     * server.
     */
    var serverHasNext = true
    /**
     * Subtracted from the page stride, so pages overlap by this many rows; at 0, pages do not
     * overlap.
     */
    var localPrevTreshold = 0
    var localLimit = 90

    /**
     * Recurses until a page can be delivered: the page is full, the server has no more, the sort
     * is offline, or a sync fails. localCurrPage advances only when a page is delivered.
     */
    fun nextPageLoop(callback: (pintsPage: PintPage) -> Unit) {
        selectPintsByPage(localCurrPage + 1) { localPage ->
            if (localPage.pints.size < localLimit && serverHasNext && sort != "offline") {
                Log.w("nextPageLoop", "TRACE 1")
                // Resume from near the deepest server page already fetched
                if (localCurrPage == 1 && serverCurrPage in 5..10) {
                    // Example: while serving page 2 with serverCurrPage 7 and serverMaxPage 30,
                    // both become 27, so the next request is for server page 28.
                    if (serverMaxPage > 20) {
                        serverMaxPage -= 3
                        serverCurrPage = serverMaxPage
                    }
                }
                syncPintPageFromServer(serverCurrPage + 1) { serverPage ->
                    if (!serverPage.success) {
                        // A failed page goes straight to the caller and localCurrPage stays put,
                        // so the next call retries the same local page.
                        callback(serverPage)
                    } else {
                        // Takes the page number the server reports rather than the one requested.
                        serverCurrPage = serverPage.page
                        serverHasNext = serverPage.has_next
                        if (serverMaxPage < serverCurrPage) serverMaxPage = serverCurrPage
                        // Reads local page localCurrPage + 1 again, now that the synced rows are
                        // stored.
                        nextPageLoop(callback)
                    }
                }
            } else {
                localCurrPage++
                if (localPage.pints.size < localLimit) localPage.has_next = false
                callback(localPage)
            }
        }
    }

    /**
     * Rewinds paging to the first page. For "hot" or "new", it also clears that sort's flag on
     * every stored pint, so later syncs rebuild the list. The update runs asynchronously and its
     * result is ignored.
     */
    fun resetData() {
        localCurrPage = 0
        serverCurrPage = 0
        serverHasNext = true
        when (sort) {
            "new" -> {
                Update(Pint::class.java)
                        .set(Pint_Table.sort_new.eq(false))
                        .where(Pint_Table.sort_new.eq(true))
                        .async()
                        .queryResultCallback { _, _ -> }
                        .execute()
            }
            "hot" -> {
                Update(Pint::class.java)
                        .set(Pint_Table.sort_hot.eq(false))
                        .where(Pint_Table.sort_hot.eq(true))
                        .async()
                        .queryResultCallback { _, _ -> }
                        .execute()
            }
        }
    }

    /**
     * Reads up to localLimit pints for the given page number. The result is always a successful
     * page with has_next true; nextPageLoop may later change has_next.
     */
    fun selectPintsByPage(pageNumber: Int, callback: (pintPage: PintPage) -> Unit) {
        // With defaults, page 3 gives (90 - 0) * 2 = 180. Page 0 or below would give a negative
        // offset, which the next line clamps to 0.
        var localOffset = (localLimit - localPrevTreshold) * (pageNumber - 1)
        if (localOffset < 0) localOffset = 0
        // The page starts with an empty list, so the catch path still has something to deliver.
        val pintPage = PintPage(sort, true, has_next = true, pints = ArrayList())
        val query = SQLite.select()
                .from(Pint::class.java)
                .where(Pint_Table.media_type.eq(1))
        // "fav" skips the vote and viewed filters because it has its own my_vote filter.
        if (sort != "fav") {
            if (hideDownvoted)
                query.and(Pint_Table.my_vote.greaterThan(-1))
            if (hideViewed && sort != "offline") {
                query.and(Pint_Table.has_viewed.eq(false))
            }
        }
        // catid 0 leaves the category unfiltered.
        if (catid != 0) {
            query.and(Pint_Table.cat_id.eq(catid))
        }
        // Any other sort value adds no filter and no ordering.
        when (sort) {
            "hot" -> {
                // Depends on the sort_hot flags that updatePage sets, with the highest
                // rating_trend first.
                query.and(Pint_Table.sort_hot.eq(true))
                        .orderBy(Pint_Table.rating_trend, false)
            }
            "new" -> {
                query.and(Pint_Table.sort_new.eq(true))
                        .orderBy(Pint_Table.id, false)
            }
            "preload" -> {
                // "preload" and "offline" split rows on has_cached, newest id first.
                query.and(Pint_Table.has_cached.eq(false))
                        .orderBy(Pint_Table.id, false)
            }
            "offline" -> {
                query.and(Pint_Table.has_cached.eq(true))
                        .orderBy(Pint_Table.id, false)
            }
            "fav" -> {
                // Only upvoted pints, with the most recent rating_date first.
                query.and(Pint_Table.my_vote.eq(1))
                        .orderBy(Pint_Table.rating_date, false)
            }
        }
        try {
            query.limit(localLimit)
                    .offset(localOffset)
                    .async()
                    .queryListResultCallback { _, tResult ->
                        pintPage.pints = tResult
                        // Runs when the asynchronous query completes, with the page now holding
                        // the fetched rows.
                        callback(pintPage)
                    }.execute()
        } catch (e: IllegalStateException) {
            // Deliver the empty page if the query can't be started
            callback(pintPage)
        }
    }

    /**
     * Uses the app-wide endpoint when catid is 0 and the category endpoint otherwise. A successful
     * page is stored through updatePage before it is handed on. A null body or a network failure
     * becomes a failed PintPage that carries a message.
     */
    fun syncPintPageFromServer(pageNumber: Int, callback: (pintPage: PintPage) -> Unit) {
        if (catid == 0) {
            api.getAppPint(sort, appid, pageNumber, serverPerPage, usercode).enqueue(object : Callback<PintPage> {
                override fun onResponse(call: Call<PintPage>, response: Response<PintPage>) {
                    val pintPage: PintPage? = response.body()
                    if (pintPage == null) {
                        callback(PintPage(sort, false, "Response error, null result."))
                    } else {
                        if (pintPage.success) {
                            // Updates serverHasNext before storing, so it reflects the server even
                            // if the store fails.
                            serverHasNext = pintPage.has_next
                            updatePage(pintPage) { callback(it) }
                        } else {
                            // Passes a failure the server reported on unchanged.
                            callback(pintPage)
                        }
                    }
                }

                override fun onFailure(call: Call<PintPage>, t: Throwable) {
                    callback(PintPage(sort, false, "Error retrieving data, please check your internet connection."))
                }

            })
        } else {
            api.getCatPint(sort, catid, pageNumber, serverPerPage, usercode).enqueue(object : Callback<PintPage> {
                override fun onResponse(call: Call<PintPage>, response: Response<PintPage>) {
                    val pintPage = response.body()
                    if (pintPage == null) {
                        callback(PintPage(sort, false, "onResponse error, null pintPage."))
                    } else {
                        if (pintPage.success) {
                            serverHasNext = pintPage.has_next
                            updatePage(pintPage) { callback(it) }
                        } else {
                            callback(pintPage)
                        }
                    }
                }

                override fun onFailure(call: Call<PintPage>, t: Throwable) {
                    try {
                        callback(PintPage(sort, false, "Error retrieving data, please check your internet connection."))
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                }

            })
        }
    }

    /**
     * Inserts or updates every pint from a server page in one transaction. For existing rows it
     * overwrites the server-supplied fields but leaves fields like has_cached and has_viewed as
     * stored, and it keeps my_vote and rating_date unless the sort is "fav".
     */
    fun updatePage(pintPage: PintPage, callback: (pintsPage: PintPage) -> Unit) {
        val pints = pintPage.pints
        Transaction.Builder(
                ITransaction { database ->
                    for (pint in pints) {
                        // Matches on id to decide between updating and inserting.
                        val pintRecord = SQLite.select()
                                .from(Pint::class.java)
                                .where(Pint_Table.id.eq(pint.id))
                                .querySingle()
                        if (appid != 0) {
                            pint.image_url = pint.image_url.replace("http://www.", "")
                            pint.image_url = pint.image_url.replace("http://", "")
                        }
                        if (pintRecord != null) {
                            pintRecord.cat_id = pint.cat_id
                            pintRecord.media_type = pint.media_type
                            pintRecord.title = pint.title
                            pintRecord.descr = pint.descr
                            pintRecord.rating_trend = pint.rating_trend
                            pintRecord.rating_value = pint.rating_value
                            pintRecord.width = pint.width
                            pintRecord.height = pint.height
                            pintRecord.image_url = pint.image_url
                            pintRecord.media_url = pint.media_url
                            // Marks the row as part of this sort's list, which selectPintsByPage
                            // filters on. Only resetData clears these flags.
                            if (sort == "hot") pintRecord.sort_hot = true
                            if (sort == "new") pintRecord.sort_new = true
                            // "fav" is the only sort that takes the server's vote and rating date.
                            if (sort == "fav") {
                                pintRecord.my_vote = pint.my_vote
                                pintRecord.rating_date = pint.rating_date
                            }
                            FlowManager.getModelAdapter<Pint>(Pint::class.java).update(pintRecord, FlowManager.getWritableDatabaseForTable(Pint::class.java))
                        } else {
                            if (sort == "hot") pint.sort_hot = true
                            if (sort == "new") pint.sort_new = true
                            FlowManager.getModelAdapter<Pint>(Pint::class.java).insert(pint, database)
                        }
                    }
                },
                FlowManager.getDatabase(AppDatabase::class.java)
        )
                .success(Transaction.Success { transaction -> callback(pintPage) })
                .error(Transaction.Error { transaction, error ->
                    pintPage.success = false
                    // The same page object is flipped to failed, so the caller sees success false
                    // along with this message.
                    pintPage.message = "Update failed, transaction error."
                    callback(pintPage)
                })
                .build().execute()
    }

    /**
     * Posts the user's vote. A failed call or an empty body gives a Rating with success false.
     */
    fun postRating(pintId: Int, vote: Int, callback: (Rating) -> Unit) {
        api.postRating(pintId, vote, usercode).enqueue(object : Callback<Rating> {
            override fun onResponse(call: Call<Rating>, response: Response<Rating>) {
                // Retrofit gives a null body for non-2xx responses, so those responses also fall
                // back to Rating(pintId).
                callback(response.body() ?: Rating(pintId))
            }

            override fun onFailure(call: Call<Rating>, t: Throwable) {
                callback(Rating(pintId))
            }
        })
    }

    /**
     * Syncs server page 1, then counts the uncached pints on local page 1.
     */
    fun checkNewContent(callback: (Int) -> Unit) {
        // The count covers local page 1 under the current filters, not only the pints from this
        // server page.
        syncPintPageFromServer(1, CheckNewContentPageCallback(this, callback))
    }

    companion object {
        @JvmStatic
        suspend fun countPintsCached() : Long {
            // Runs on the IO dispatcher, and counts every cached pint regardless of sort, category
            // or app.
            return withContext(Dispatchers.IO) {
                SQLite.selectCountOf()
                        .from(Pint::class.java)
                        .where(Pint_Table.has_cached.eq(true))
                        .longValue()
            }
        }
    }
}
