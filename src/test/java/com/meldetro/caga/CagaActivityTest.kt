/*
 * Robolectric tests of MainActivity, observed through preferences, WorkManager, the DBFlow tables,
 * the backend, toasts and dialogs. Each test launches the activity anew against a fresh backend.
 * setTime shifts stored timestamps so a launch falls on either side of the 24-hour category cache,
 * the 168-hour weekly checkpoint or the 168-hour reminder interval. Assertions run only after
 * waitFor or idle, because loading and dialogs arrive asynchronously on the main looper.
 */
package com.meldetro.caga

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.meldetro.AppTest
import com.meldetro.libconn.model.Cat
import com.meldetro.libconn.model.Cat_Table
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.velrolin.cginterior.MainActivity
import com.velrolin.cginterior.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CagaActivityTest : AppTest() {
    /**
     * One hour in milliseconds, the unit setTime works in.
     */
    private val hour = 3600_000L

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Four entries are the first row plus the three backend categories.
     */
    private fun launchWithCats(): MainActivity = launch().also { a -> waitFor("categories") { a.adapter.cats.size == 4 } }

    /**
     * Stores the current time minus hoursAgo hours; 169 gives a time 608,400,000 ms in the past.
     * commit writes synchronously, so the next launch reads the new value.
     */
    private fun setTime(key: String, hoursAgo: Long) =
        prefs.edit().putLong(key, System.currentTimeMillis() - hoursAgo * hour).commit()


    @Test
    fun firstLaunchWritesPreferencesAndLaterLaunchesOnlyCount() {
        val before = System.currentTimeMillis()
        // The first launch waits for the categories, so that the request time asserted below has
        // been written.
        launchWithCats()
        val usercode = prefs.getString("usercode", "")!!
        assertTrue(usercode.matches(Regex("[0-9A-F]{32}")))
        assertTrue(prefs.getBoolean("can_show_ads", false))
        assertTrue(prefs.getLong("date_firstlaunch", 0) >= before)
        assertEquals(1, prefs.getInt("launch_count", 0))
        assertTrue(prefs.getLong("last_app_cat_request_time", 0) >= before)

        // 5 cannot come from the clock, so finding it unchanged after the next launch proves that
        // date_firstlaunch is written only once.
        prefs.edit().putLong("date_firstlaunch", 5L).commit()
        launch()
        assertEquals(2, prefs.getInt("launch_count", 0))
        assertEquals(usercode, prefs.getString("usercode", ""))
        assertEquals(5L, prefs.getLong("date_firstlaunch", 0))
    }

    @Test
    fun weeklyCheckpointSchedulesTheNotificationAndResetsPageListsAfter168Hours() {
        val workManager = WorkManager.getInstance(app)
        launch()
        // A checkpoint within the last hour can only have been written by this launch.
        assertTrue(prefs.getLong("last_checkpoint_168_time", 0) > System.currentTimeMillis() - hour)
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosForUniqueWork("content_notification").get().single().state)
        // "0," is what a reset leaves in both page lists: a comma-terminated list holding only
        // page 0.
        assertEquals("0,", prefs.getString("empty_pages_new", null))
        assertEquals("0,", prefs.getString("empty_pages_hot", null))

        // Cancelling first lets the checks below tell whether a later launch enqueues the work
        // again.
        workManager.cancelUniqueWork("content_notification").result.get()
        prefs.edit().putString("empty_pages_new", "0,2,").putString("empty_pages_hot", "0,3,").commit()
        // 100 hours is inside the 168-hour window, so this launch must neither reset the lists nor
        // enqueue the work.
        setTime("last_checkpoint_168_time", 100)
        launch()
        assertEquals("0,2,", prefs.getString("empty_pages_new", null))
        assertEquals("0,3,", prefs.getString("empty_pages_hot", null))
        assertTrue(workManager.getWorkInfosForUniqueWork("content_notification").get().all { it.state == WorkInfo.State.CANCELLED })

        // 169 hours is past the window, so the lists go back to "0,", the checkpoint moves to now
        // and the work is enqueued again.
        setTime("last_checkpoint_168_time", 169)
        launch()
        assertEquals("0,", prefs.getString("empty_pages_new", null))
        assertEquals("0,", prefs.getString("empty_pages_hot", null))
        assertTrue(prefs.getLong("last_checkpoint_168_time", 0) > System.currentTimeMillis() - hour)
        assertTrue(workManager.getWorkInfosForUniqueWork("content_notification").get().any { it.state == WorkInfo.State.ENQUEUED })
    }

    @Test
    fun categoriesCachedLessThan24HoursAgoAreShownWithoutAskingTheBackend() {
        // A fresh request time alone is not enough: an empty cache is asked for.
        setTime("last_app_cat_request_time", 0)
        // This launch fills the local category cache from the backend.
        launchWithCats()
        // With the backend closed, any categories shown later can only come from the cache.
        backend.close()

        // 23 hours is under the 24-hour limit, so the cached categories appear with no spinner and
        // no toast.
        setTime("last_app_cat_request_time", 23)
        val cached = launchWithCats()
        assertEquals(listOf("Bathrooms", "Kitchens", "Living Rooms"), cached.adapter.cats.drop(1).map { it.title })
        assertFalse(cached.binding.swipeRefresh.isRefreshing)
        assertNull(ShadowToast.getTextOfLatestToast())

        // 25 hours is over the limit, so the activity asks the closed backend and shows the error
        // toast with an empty list.
        setTime("last_app_cat_request_time", 25)
        val stale = launch()
        waitFor("error toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Error retrieving data, please check your internet connection.", ShadowToast.getTextOfLatestToast())
        assertTrue(stale.adapter.cats.isEmpty())
    }

    @Test
    fun backendDownShowsTheMessageAndStopsTheSpinner() {
        // Closing before the launch makes the very first request fail.
        backend.close()
        val activity = launch()
        waitFor("error toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Error retrieving data, please check your internet connection.", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.binding.swipeRefresh.isRefreshing)
        assertTrue(activity.adapter.cats.isEmpty())
        // A failed request leaves the request time unwritten, so the next launch asks again.
        assertEquals(0L, prefs.getLong("last_app_cat_request_time", 0))
    }

    @Test
    fun pullToRefreshAsksTheBackendAgain() {
        val activity = launchWithCats()
        // Category 3 is renamed only in the local table, so the title after the refresh shows
        // whether the backend's data won.
        val cat = SQLite.select().from(Cat::class.java).where(Cat_Table.id.eq(3)).querySingle()!!
        cat.title = "Old kitchens"
        FlowManager.getModelAdapter(Cat::class.java).update(cat, FlowManager.getWritableDatabaseForTable(Cat::class.java))

        // The listener is a private field of SwipeRefreshLayout. Calling it runs the app's refresh
        // as a pull would, with no touch gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(activity.binding.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The spinner turns on at once; the wait below ends when the reload turns it off.
        assertTrue(activity.binding.swipeRefresh.isRefreshing)
        // Refreshed from the backend, which still calls category 3 "Kitchens".
        waitFor("refresh") { !activity.binding.swipeRefresh.isRefreshing }
        assertEquals(listOf("Bathrooms", "Kitchens", "Living Rooms"), activity.adapter.cats.drop(1).map { it.title })
        // The stored row is overwritten too, not only the displayed list.
        assertEquals("Kitchens", SQLite.select().from(Cat::class.java).where(Cat_Table.id.eq(3)).querySingle()!!.title)
    }

    @Test
    fun homeCardsAndCategoryRowsOpenTheirLists() {
        val activity = launchWithCats()
        val list = activity.binding.cgCatList
        // Position 3 is the last row, so every holder clicked below exists.
        waitFor("rows laid out") { list.findViewHolderForAdapterPosition(3) != null }
        val home = list.findViewHolderForAdapterPosition(0)!!.itemView

        // Clicks, checks that the next started activity is CgCatActivity, and returns its title,
        // sort and cat_id extras; a missing cat_id reads as -1.
        fun opened(click: () -> Unit): Triple<String?, String?, Int> {
            click()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(CgCatActivity::class.java.name, intent.component!!.className)
            return Triple(intent.getStringExtra("title"), intent.getStringExtra("sort"), intent.getIntExtra("cat_id", -1))
        }
        // The home cards open lists sorted by new or fav, with cat_id 0.
        assertEquals(Triple("New", "new", 0), opened { home.findViewById<View>(R.id.cg_homeitem_new).performClick() })
        assertEquals(Triple("Favorite", "fav", 0), opened { home.findViewById<View>(R.id.cg_homeitem_fav).performClick() })
        // Rows are sorted by title: 1 Bathrooms (id 2), 2 Kitchens (id 3), 3 Living Rooms (id 1).
        assertEquals(Triple("Kitchens", "hot", 3), opened { list.findViewHolderForAdapterPosition(2)!!.itemView.performClick() })
        assertEquals(Triple("Living Rooms", "hot", 1), opened { list.findViewHolderForAdapterPosition(3)!!.itemView.performClick() })

        // A refresh that inserts a row moves the rows below it without binding them again.
        activity.processCatsData((listOf(Cat().apply { id = 9; title = "Attics" }) + activity.adapter.cats.drop(1)).toMutableList())
        // Waits until the move has been applied and laid out, so position 3 holds the moved row.
        waitFor("moved rows laid out") { !list.hasPendingAdapterUpdates() && !list.isLayoutRequested }
        assertEquals(Triple("Kitchens", "hot", 3), opened { list.findViewHolderForAdapterPosition(3)!!.itemView.performClick() })
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        // 1 is a stored answer, so no reminder dialog covers the back-press check.
        prefs.edit().putInt("notif_permission_enabled", 1).commit()
        assertBackTwiceWithinTwoSecondsExits(launch())
    }

    @Test
    fun notificationReminderNotNowWaits168Hours() {
        // Left within the second: no dialog for the destroyed activity.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        // One second covers the reminder's delay, as the launch below shows, so the destroyed
        // activity has had its chance to show a dialog.
        idle(1000)
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        launch()
        idle(1000)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The neutral button is "Not now". It closes the dialog and stores notif_permission_last,
        // checked below to lie within the last hour.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle(0)
        assertFalse(dialog.isShowing)
        assertTrue(prefs.getLong("notif_permission_last", 0) > System.currentTimeMillis() - hour)

        // Still within 168 hours of "Not now", the latest dialog is the old one, so no new
        // reminder appeared.
        launch()
        idle(1500)
        assertEquals(dialog, ShadowDialog.getLatestDialog())

        // The launch runs a moment after the 168 hours, so the interval has passed and a new
        // dialog shows.
        setTime("notif_permission_last", 168)
        launch()
        idle(1500)
        assertNotEquals(dialog, ShadowDialog.getLatestDialog())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun notificationReminderEnableStoresTheAnswer() {
        // A grant stores 1 and a denial stores 2. The value is reset to 0 before each round so the
        // reminder appears again.
        for ((grant, stored) in listOf(PackageManager.PERMISSION_GRANTED to 1, PackageManager.PERMISSION_DENIED to 2)) {
            prefs.edit().putInt("notif_permission_enabled", 0).commit()
            val activity = launch()
            // 1100 ms lets the reminder show before its positive button is pressed.
            idle(1100)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle(0)
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
            // Robolectric records the request without answering it, so the result is delivered by
            // hand with the chosen grant.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(grant))
            assertEquals(stored, prefs.getInt("notif_permission_enabled", 0))
        }
        // Once answered, no reminder comes even though no "Not now" time is stored.
        val shown = ShadowDialog.getShownDialogs().size
        launch()
        idle(1500)
        // Counting every dialog shown, not only the latest, proves that no new dialog appeared at
        // all.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }
}
