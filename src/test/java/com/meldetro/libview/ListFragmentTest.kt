/*
 * Drives CgCatActivity with ListFragment against the test backend and database, with a fixed
 * usercode so that server-side votes can be read back. start builds the screen for one category,
 * click waits for a row to be laid out before tapping one of its child views, and stored reads a
 * pint row straight from the database. The tests cover inline ad placement and viewed marks,
 * refresh and view rebuilds, the vote arithmetic with its local and server copies, the share,
 * download and zoom actions of a row, and what happens when the backend goes away.
 */
package com.meldetro.libview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.meldetro.AppTest
import com.meldetro.caga.CgCatActivity
import com.meldetro.libconn.ConnMain
import com.meldetro.libconn.http.SigaApi
import com.meldetro.libconn.model.Pint
import com.meldetro.libconn.model.Pint_Table
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.velrolin.cginterior.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ListFragmentTest : AppTest() {

    @Before
    fun openDatabase() {
        ConnMain.connInit(app)
        // Votes are posted under this code, and the server reads in the vote test query with the
        // same code.
        prefs.edit().putString("usercode", USER).commit()
    }

    private fun start(title: String, sort: String, catId: Int): Pair<CgCatActivity, ListFragment> {
        val intent = Intent(app, CgCatActivity::class.java)
            .putExtra("title", title).putExtra("sort", sort).putExtra("cat_id", catId)
        val activity = Robolectric.buildActivity(CgCatActivity::class.java, intent).setup().get()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.pint_frame) as ListFragment
    }

    private val ListFragment.rv get() = view!!.findViewById<RecyclerView>(R.id.rv_gallery)

    private fun ListFragment.click(position: Int, id: Int): View {
        // View holders exist only for rows that are laid out, so the wait must come before the
        // lookup.
        waitFor("row $position") { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView.apply { findViewById<View>(id).performClick() }
    }

    /**
     * The !! fails the test outright if the pint was never stored.
     */
    private fun stored(id: Int) = SQLite.select().from(Pint::class.java).where(Pint_Table.id.eq(id)).querySingle()!!

    @Test
    fun newListHasInlineAdsMarksScrolledRowsViewedAndRefreshes() {
        // Inline ads begin at index 4 and repeat every 6 rows.
        prefs.edit().putInt("ad_inline_start", 4).putInt("ad_inline_step", 6).commit()
        val (_, list) = start("New", "new", 0)
        // 16 pints plus 2 ads gives 18 rows.
        waitFor("16 pints and 2 ads") { list.adapter.pints.size == 18 }
        val pints = list.adapter.pints
        // view_type 11 marks an ad row: the first at 4, the second at 4 + 6 = 10.
        assertEquals(listOf(4, 10), pints.indices.filter { pints[it].view_type == 11 })
        // With the ads left out, the pints appear in id order from 116 down to 101.
        assertEquals((116 downTo 101).toList(), pints.filter { it.view_type != 11 }.map { it.id })

        // The list is scrolled to the end in 100 px steps, and the main looper is idled after each
        // step so the scroll callbacks run.
        while (list.rv.canScrollVertically(1)) {
            list.rv.scrollBy(0, 100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The first row, scrolled past, gets stored as viewed, while the last row, where the
        // scroll ends, does not.
        waitFor("first pint stored as viewed") { stored(116).has_viewed }
        assertFalse(stored(101).has_viewed)

        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(list.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener
        // Triggers the refresh through the listener, read by reflection because SwipeRefreshLayout
        // keeps it private.
        refresh.onRefresh()
        // The old rows are cleared at once, before the reload arrives.
        assertTrue(list.adapter.pints.none { it.id == 116 })
        waitFor("reloaded") { list.adapter.pints.size == 18 }
        // The spinner is switched off once the reload has filled the list again.
        assertFalse(list.swipeRefresh.isRefreshing)

        // A new view of the fragment gets new banners in place of the old ones.
        list.parentFragmentManager.beginTransaction().detach(list).commitNow()
        list.parentFragmentManager.beginTransaction().attach(list).commitNow()
        // After the view is rebuilt, the fragment holds 5 inline ad entries.
        assertEquals(5, list.inlineAds.size)
    }

    @Test
    fun votesFollowTheRatingArithmeticAndAreStoredAndPosted() {
        // A separate API client reads the server's state directly, independent of the app's own
        // copy.
        val api = SigaApi.createService()
        fun server(id: Int) = api.getCatPint("hot", 1, 1, 50, USER).execute().body()!!.pints.first { it.id == id }
        val (_, list) = start("Living Rooms", "hot", 1)
        waitFor("living room pints") { list.adapter.pints.size == 6 }
        val pint = list.adapter.pints[0]
        // The first living-room pint starts with no vote at a rating of 130.
        assertEquals(104 to 130, pint.id to pint.rating_value)
        // up, up again (clear), down, up (switch), down (switch), down again (clear), up
        val steps = listOf(
            R.id.list_item_thumb_up to (1 to 131), R.id.list_item_thumb_up to (0 to 130),
            R.id.list_item_thumb_down to (-1 to 129), R.id.list_item_thumb_up to (1 to 131),
            R.id.list_item_thumb_down to (-1 to 129), R.id.list_item_thumb_down to (0 to 130),
            R.id.list_item_thumb_up to (1 to 131)
        )
        // Each step gives rating_value = 130 + my_vote, for example a switch from down (129) to up
        // lands on 131. Memory and the row text change at once, while the database and the server
        // catch up later, hence the two waits.
        for ((button, expected) in steps) {
            val row = list.click(0, button)
            assertEquals(expected, pint.my_vote to pint.rating_value)
            assertEquals(expected.second.toString(), row.findViewById<TextView>(R.id.text_rv).text.toString())
            waitFor("vote $expected stored") { stored(104).let { it.my_vote to it.rating_value } == expected }
            waitFor("vote $expected posted") { server(104).let { it.my_vote to it.rating_value } == expected }
        }
        // Voting also stamps a rating date on the stored pint.
        assertTrue(stored(104).rating_date > 0)

        val (_, favorites) = start("Favorite", "fav", 0)
        // Only pint 104, left upvoted by the last step, appears in the favorites list.
        waitFor("favorites") { favorites.adapter.pints.map { it.id } == listOf(104) }
    }

    @Test
    fun rowSharesDownloadsAndZooms() {
        val (activity, list) = start("Kitchens", "hot", 3)
        waitFor("kitchen pints") { list.adapter.pints.size == 5 }
        val pint = list.adapter.pints[0]
        val shadow = shadowOf(activity)

        // Share first copies the image into filesDir, then opens a chooser around a SEND intent
        // whose png stream URI comes from the app's provider authority.
        list.click(0, R.id.list_item_share)
        waitFor("share chooser") { shadow.peekNextStartedActivity() != null }
        val chooser = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        val shared = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.velrolin.cginterior.provider", shared.authority)
        assertTrue(File(app.filesDir, shared.lastPathSegment!!).length() > 0)

        // Download opens a document picker; handing back a file URI as the result makes the app
        // write the image there and show a toast.
        list.click(0, R.id.list_item_download)
        val picker = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.action)
        assertEquals("image/png", picker.type)
        val target = File(app.cacheDir, "saved.png")
        shadow.receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        waitFor("file saved toast") { ShadowToast.getTextOfLatestToast() == "File Saved" }
        assertTrue(target.length() > 0)

        // A tap on the image opens the zoom screen with the pint's URL and title, and marks the
        // pint as viewed.
        list.click(0, R.id.item_pint_image)
        val zoom = shadow.nextStartedActivity
        assertEquals(ListZoomActivity::class.java.name, zoom.component!!.className)
        assertEquals(pint.image_url, zoom.getStringExtra("image_url"))
        assertEquals(pint.title, zoom.getStringExtra("title"))
        waitFor("zoomed pint stored as viewed") { stored(pint.id).has_viewed }
    }

    @Test
    fun backendDownShowsTheMessageAndFailuresAfterLeavingTheListAreDropped() {
        val (activity, list) = start("Kitchens", "hot", 3)
        waitFor("kitchen pints") { list.adapter.pints.size == 5 }
        // With the backend closed, the upvote below fails, and the list is removed before its
        // failure comes back.
        backend.close()
        list.click(0, R.id.list_item_thumb_up)
        activity.supportFragmentManager.beginTransaction().remove(list).commitNow()
        // Waits one second of real time so the failed vote's answer arrives with no fragment left
        // to receive it.
        val answered = System.currentTimeMillis() + 1000
        waitFor("the failed vote's answer") { System.currentTimeMillis() > answered }

        // A fresh list opened while the backend is down shows the connection error toast.
        val (other, down) = start("Living Rooms", "hot", 1)
        waitFor("error toast") {
            ShadowToast.getTextOfLatestToast() == "Error retrieving data, please check your internet connection."
        }
        // Left before the retry that recreates the screen 3 s after the failure.
        other.supportFragmentManager.beginTransaction().remove(down).commitNow()
        // Runs past the 3 s retry with the fragment already removed, so the retry finds no screen
        // to rebuild.
        idle(3000)
    }

    companion object {
        const val USER = "list-user"
    }
}
