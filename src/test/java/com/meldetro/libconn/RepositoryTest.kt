package com.meldetro.libconn

import com.meldetro.AppTest
import com.meldetro.libconn.database.AppCatCallback
import com.meldetro.libconn.database.CatRepository
import com.meldetro.libconn.database.PintRepository
import com.meldetro.libconn.model.Cat
import com.meldetro.libconn.model.CatPage
import com.meldetro.libconn.model.Pint
import com.meldetro.libconn.model.PintPage
import com.meldetro.libconn.model.Pint_Table
import com.meldetro.libconn.model.Rating
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.SQLite
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class RepositoryTest : AppTest() {
    private val offline = "Error retrieving data, please check your internet connection."

    @Before
    fun openDatabase() = ConnMain.connInit(app)

    private fun <T : Any> store(model: T) =
        FlowManager.getModelAdapter(model.javaClass).insert(model, FlowManager.getWritableDatabaseForTable(model.javaClass))

    private fun stored(id: Int) = SQLite.select().from(Pint::class.java).where(Pint_Table.id.eq(id)).querySingle()!!

    private fun pint(id: Int, setup: Pint.() -> Unit = {}) = Pint().apply { this.id = id; cat_id = 1; sort_new = true; setup() }

    /** A repository of app 7 for one user, as the app sets it up. */
    private fun repo(catId: Int, sort: String, setup: PintRepository.() -> Unit = {}) =
        PintRepository(7, catId, sort).apply { usercode = "u1"; setup() }

    /** Starts an async call and runs the main looper until its callback answers. */
    private fun <T : Any> await(what: String, start: ((T) -> Unit) -> Unit): T {
        var result: T? = null
        start { result = it }
        waitFor(what) { result != null }
        return result!!
    }

    private fun ids(repo: PintRepository, page: Int = 1) =
        await<PintPage>("page $page of ${repo.sort}") { repo.selectPintsByPage(page, it) }.pints.map { it.id }

    @Test
    fun requestedCatsAreStoredAndSelectedByTitle() {
        store(Cat().apply { id = 0; title = "A home row" })
        val repo = CatRepository(7)
        assertTrue(await<CatPage>("cats") { repo.requestCats(it) }.success)
        val cats = await<MutableList<Cat>>("stored cats") { repo.selectCatsBySort(it) }
        assertEquals(listOf("Bathrooms", "Kitchens", "Living Rooms"), cats.map { it.title })
    }

    @Test
    fun catCallbackEndsEveryFailureInItsMessage() {
        val repo = CatRepository(7)
        var page: CatPage? = null
        val callback = AppCatCallback({ page = it }, repo)
        val call = repo.api.getAppCat(7)
        callback.onResponse(call, Response.success(null))
        assertEquals(CatPage("title", false, "onResponse error, null catPage."), page)
        callback.onResponse(call, Response.success(CatPage("title", true)))
        assertEquals(CatPage("title", false, "onResponse error, null cats."), page)
        val refused = CatPage("title", false, "Unknown app", cats = emptyList())
        callback.onResponse(call, Response.success(refused))
        assertSame(refused, page)
    }

    @Test
    fun everyCallEndsInItsMessageWhenTheBackendIsDown() {
        backend.close()
        assertEquals(CatPage("title", false, offline), await<CatPage>("cats") { CatRepository(7).requestCats(it) })
        val page = await<PintPage>("app page") { repo(0, "new").nextPageLoop(it) }
        assertEquals(false to offline, page.success to page.message)
        val catPage = await<PintPage>("cat page") { repo(3, "hot").syncPintPageFromServer(1, it) }
        assertEquals(false to offline, catPage.success to catPage.message)
        val rating = await<Rating>("vote") { repo(0, "new").postRating(101, 1, it) }
        assertEquals(false to "Error posting vote.", rating.success to rating.message)
        assertEquals(0, await<Int>("new content") { repo(0, "new").checkNewContent(it) })
    }

    @Test
    fun syncKeepsLocalStateAndTakesVotesOnlyFromFav() {
        val okHttpLog = Logger.getLogger(OkHttpClient::class.java.name)
        val logged = mutableListOf<String>()
        val collect = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        okHttpLog.addHandler(collect)
        store(pint(115) { title = "old"; has_viewed = true; has_cached = true; my_vote = -1; sort_new = false })
        val news = repo(0, "new") { serverPerPage = 3 }
        val page = await<PintPage>("new page") { news.syncPintPageFromServer(1, it) }
        assertEquals(listOf(116, 115, 114), page.pints.map { it.id })
        stored(115).run {
            assertEquals("Pantry with sliding door" to 142, title to rating_value)
            assertTrue(has_viewed && has_cached && sort_new && !sort_hot)
            assertEquals(-1, my_vote)
        }
        assertTrue(stored(114).sort_new)

        val rating = await<Rating>("vote") { news.postRating(115, 1, it) }
        assertEquals(listOf(true, 1, 143), listOf(rating.success, rating.my_vote, rating.rating_value))
        val refused = await<Rating>("bad vote") { news.postRating(999, 1, it) }
        assertEquals(false to "Unknown pint: 999", refused.success to refused.message)

        await<PintPage>("fav page") { repo(0, "fav").syncPintPageFromServer(1, it) }
        await<PintPage>("hot page") { repo(3, "hot").syncPintPageFromServer(1, it) }
        stored(115).run {
            assertEquals(1 to rating.rating_date.toInt(), my_vote to rating_date)
            assertTrue(has_viewed && sort_new && sort_hot)
        }
        okHttpLog.removeHandler(collect)
        // The requests carry the user's code, which stays out of the device log.
        assertTrue((logged + ShadowLog.getLogs().map { it.msg }).none { "user_code=u1" in it })
    }

    @Test
    fun localPagesApplyTheListsFiltersAndOffsets() {
        store(pint(1) { rating_trend = 1f; sort_hot = true })
        store(pint(2) { media_type = 2 })
        store(pint(3) { my_vote = -1 })
        store(pint(4) { has_viewed = true })
        store(pint(5) { cat_id = 2 })
        store(pint(6) { my_vote = 1; rating_date = 100; has_viewed = true; has_cached = true; sort_new = false })
        store(pint(7) { my_vote = 1; rating_date = 200; rating_trend = 5f; sort_hot = true })
        store(pint(8) { has_cached = true })

        assertEquals(listOf(8, 7, 4, 1), ids(repo(1, "new")))
        assertEquals(listOf(8, 7, 3, 1), ids(repo(1, "new") { hideViewed = true; hideDownvoted = false }))
        assertEquals(listOf(7, 1), ids(repo(0, "hot")))
        assertEquals(listOf(7, 6), ids(repo(0, "fav") { hideViewed = true }))
        assertEquals(listOf(7, 5, 4, 1), ids(repo(0, "preload")))
        assertEquals(listOf(8, 6), ids(repo(0, "offline") { hideViewed = true }))

        val paged = repo(0, "new") { localLimit = 2; localPrevTreshold = 1 }
        assertEquals(listOf(listOf(8, 7), listOf(7, 5), listOf(5, 4)), (1..3).map { ids(paged, it) })
    }

    @Test
    fun nextPageLoopRefillsFromTheBackendUntilAPageFills() {
        val news = repo(0, "new") { serverPerPage = 8; localLimit = 10; localPrevTreshold = 2 }
        val first = await<PintPage>("first page") { news.nextPageLoop(it) }
        assertEquals((116 downTo 107).toList(), first.pints.map { it.id })
        assertTrue(first.has_next)
        val second = await<PintPage>("second page") { news.nextPageLoop(it) }
        assertEquals((108 downTo 101).toList(), second.pints.map { it.id })
        assertFalse(second.has_next)
    }

    @Test
    fun newContentCountsUncachedPintsAndLocalChangesAreStored() {
        store(pint(116) { has_cached = true; sort_new = false })
        val news = repo(0, "new") { serverPerPage = 3; localLimit = 3 }
        assertEquals(2, await<Int>("new content") { news.checkNewContent(it) })
        assertEquals(1L, runBlocking { PintRepository.countPintsCached() })

        stored(114).changeRating(1, 150)
        stored(115).setCached()
        waitFor("stored changes") { stored(114).my_vote == 1 && stored(115).has_cached }
        assertEquals(150, stored(114).rating_value)
        assertTrue(System.currentTimeMillis() / 1000 - stored(114).rating_date < 60)
        assertEquals(2L, runBlocking { PintRepository.countPintsCached() })
    }
}
