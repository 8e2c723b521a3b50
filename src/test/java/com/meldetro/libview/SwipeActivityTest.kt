/*
 * Drives SwipeActivity the way a user reaches it: the launcher's category list, then the "Living
 * Rooms" grid, then a tap on its third cell, whose started intent feeds the pager. startSwipe
 * waits until the private popup menu exists, which marks the pager as ready, and popup reads that
 * menu by reflection. The tests cover restoring the tapped pint, the vote arithmetic checked on
 * screen, in the database and on the server, paging left and right, the paging state written back
 * on back press, and the share, wallpaper and save-as menu actions. A last test checks the
 * click-count window that shows the rate item.
 */
package com.meldetro.libview

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.meldetro.AppTest
import com.meldetro.caga.CgCatActivity
import com.meldetro.libconn.http.SigaApi
import com.meldetro.libconn.model.Pint
import com.meldetro.libconn.model.Pint_Table
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.velrolin.cginterior.MainActivity
import com.velrolin.cginterior.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SwipeActivityTest : AppTest() {

    @Before
    fun chooseGridView() {
        // The grid mode makes the category screen host a GridFragment, which swipeIntentFromGrid
        // casts to.
        prefs.edit().putString("view_mode", "grid").commit()
    }

    /**
     * As a user on a fresh install: the launcher, its "Living Rooms" row, then the grid's third
     * cell once the grid's thumbnails are stored as cached. Returns the intent the grid launches.
     */
    private fun swipeIntentFromGrid(): Intent {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val cats = main.binding.cgCatList
        // Category rows are laid out later, so the wait comes before the tap on row 3.
        waitFor("category rows") { cats.findViewHolderForAdapterPosition(3) != null }
        cats.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        // The intent the launcher started is replayed to build the category screen.
        val activity = Robolectric.buildActivity(CgCatActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val grid = activity.supportFragmentManager.findFragmentById(R.id.pint_frame) as GridFragment
        waitFor("living room pints") { grid.adapter.pints.size == 6 }
        val rv = grid.view!!.findViewById<RecyclerView>(R.id.rv_gallery)
        waitFor("thumbnails cached") { grid.adapter.pints.all { stored(it.id).has_cached } }
        // Index 2 is the third cell; the tap writes the paging state and starts the swipe screen.
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        return shadowOf(activity).nextStartedActivity
    }

    private fun startSwipe(intent: Intent): SwipeActivity {
        val swipe = Robolectric.buildActivity(SwipeActivity::class.java, intent).setup().get()
        // popup is set only once the pager is ready, so waiting on it comes before any menu use.
        waitFor("pager ready") { swipe.popup() != null }
        return swipe
    }

    /**
     * The popup menu is a private field, read by reflection.
     */
    private fun SwipeActivity.popup() =
        SwipeActivity::class.java.getDeclaredField("popup").apply { isAccessible = true }.get(this) as PopupMenu?

    private fun SwipeActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * The !! fails the test outright if the pint was never stored.
     */
    private fun stored(id: Int) = SQLite.select().from(Pint::class.java).where(Pint_Table.id.eq(id)).querySingle()!!

    @Test
    fun restoresTheTappedPintVotesMovesAndSavesStateOnBack() {
        val swipe = startSwipe(swipeIntentFromGrid())
        val pager = swipe.findViewById<ViewPager2>(R.id.rv_gallery)
        // The pager opens on the tapped cell's index, 2, showing pint 113 at a rating of 51.
        assertEquals(2, pager.currentItem)
        assertEquals(113 to 51, swipe.pint.id to swipe.pint.rating_value)
        waitFor("viewed stored") { stored(113).has_viewed }

        val api = SigaApi.createService()
        // Reads pint 113 from the server under whatever usercode the app saved, since this test
        // sets none itself.
        fun server() = api.getCatPint("hot", 1, 1, 50, prefs.getString("usercode", null)!!).execute().body()!!.pints.first { it.id == 113 }
        // up, up again (clear), down, up (switch), down (switch), down again (clear)
        val steps = listOf(
            R.id.ic_thumb_up to (1 to 52), R.id.ic_thumb_up to (0 to 51), R.id.ic_thumb_down to (-1 to 50),
            R.id.ic_thumb_up to (1 to 52), R.id.ic_thumb_down to (-1 to 50), R.id.ic_thumb_down to (0 to 51)
        )
        // Each step gives rating_value = 51 + my_vote, for example a down vote gives 50. Screen
        // and memory change at once, while the database and the server are awaited.
        for ((button, expected) in steps) {
            swipe.click(button)
            assertEquals(expected, swipe.pint.my_vote to swipe.pint.rating_value)
            assertEquals(expected.second.toString(), swipe.findViewById<TextView>(R.id.text_rv).text.toString())
            waitFor("vote $expected stored") { stored(113).let { it.my_vote to it.rating_value } == expected }
            waitFor("vote $expected posted") { server().let { it.my_vote to it.rating_value } == expected }
        }

        // The right arrow moves to index 3, pint 101, saves that position and marks the pint as
        // viewed.
        swipe.click(R.id.ic_right)
        waitFor("next pint") { swipe.pint.id == 101 }
        assertEquals(3, prefs.getInt("adapter_position", -1))
        waitFor("next viewed stored") { stored(101).has_viewed }
        swipe.click(R.id.ic_left)
        waitFor("back to the tapped pint") { swipe.pint.id == 113 }

        // The keys are removed first so the checks below prove the back press writes them again.
        prefs.edit().remove("local_curr_page").remove("server_curr_page").remove("server_has_next")
            .remove("adapter_position").commit()
        swipe.onBackPressedDispatcher.onBackPressed()
        assertTrue(swipe.isFinishing)
        assertEquals(1, prefs.getInt("local_curr_page", -1))
        assertEquals(1, prefs.getInt("server_curr_page", -1))
        // Position 2 is saved because the left arrow returned to the tapped pint.
        assertEquals(2, prefs.getInt("adapter_position", -1))
        assertFalse(prefs.getBoolean("server_has_next", true))
    }

    @Test
    fun menuSharesSetsWallpaperAndSavesAs() {
        val swipe = startSwipe(swipeIntentFromGrid())
        val menu = swipe.popup()!!.menu
        val shadow = shadowOf(swipe)

        // Share copies the image into filesDir and sends it as a stream URI from the app's
        // provider authority.
        menu.performIdentifierAction(R.id.item_share, 0)
        waitFor("share chooser") { shadow.peekNextStartedActivity() != null }
        val send = shadow.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val shared = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.velrolin.cginterior.provider", shared.authority)
        assertTrue(File(app.filesDir, shared.lastPathSegment!!).length() > 0)

        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER)
        menu.performIdentifierAction(R.id.item_wallpaper, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Unlike the zoom screen, picking item 1 applies at once, with no positive button pressed.
        dialog.listView.performItemClick(null, 1, 1)
        waitFor("lock screen wallpaper") { ShadowToast.getTextOfLatestToast() == "Set wallpaper as Lock Screen" }
        val wallpapers = shadowOf(WallpaperManager.getInstance(app))
        assertNotNull(wallpapers.getBitmap(WallpaperManager.FLAG_LOCK))
        // Item 1 sets only the lock screen and leaves the system wallpaper unset.
        assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM))

        menu.performIdentifierAction(R.id.item_download, 0)
        // This menu item only shows a toast.
        assertEquals("Feature developing.", ShadowToast.getTextOfLatestToast())

        menu.performIdentifierAction(R.id.item_download2, 0)
        // Save-as counts one menu click before opening the picker.
        assertEquals(1, prefs.getInt("menu_click_count", 0))
        val picker = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.action)
        assertEquals("image/png", picker.type)
        // The suggested file name is the last segment of the image URL.
        assertEquals(swipe.pint.image_url.substringAfterLast('/'), picker.getStringExtra(Intent.EXTRA_TITLE))
        val target = File(app.cacheDir, "saved.png")
        // Handing back a file URI makes the app write the image there and show a toast.
        shadow.receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        waitFor("file saved toast") { ShadowToast.getTextOfLatestToast() == "File Saved" }
        assertTrue(target.length() > 0)
        swipe.onBackPressedDispatcher.onBackPressed()
        // Going back does not add to the click count.
        assertEquals(1, prefs.getInt("menu_click_count", 0))
    }

    @Test
    fun rateItemShowsFrom12To120ClicksUntilUsed() {
        // One intent starts several swipe screens, so the grid is walked through only once.
        val intent = swipeIntentFromGrid()
        fun rateVisible(count: Int): Boolean {
            // The count is stored before the start, since the menu decides the item's visibility
            // when the screen is set up.
            prefs.edit().putInt("menu_click_count", count).commit()
            return startSwipe(intent).popup()!!.menu.findItem(R.id.item_apprater).isVisible
        }
        // The item shows from 12 to 120 clicks inclusive: 11 and 121 keep it hidden.
        assertEquals(listOf(false, true, true, false), listOf(11, 12, 120, 121).map(::rateVisible))

        prefs.edit().putInt("menu_click_count", 12).commit()
        val swipe = startSwipe(intent)
        swipe.popup()!!.menu.performIdentifierAction(R.id.item_apprater, 0)
        // Using the item records has_click_apprater and opens the store details page for the app.
        assertTrue(prefs.getBoolean("has_click_apprater", false))
        assertEquals("market://details?id=com.velrolin.cginterior", shadowOf(swipe).nextStartedActivity.dataString)
        // Once the flag is set, the item stays hidden even at a count of 12, which lies inside the
        // window.
        assertFalse(rateVisible(12))
    }
}
