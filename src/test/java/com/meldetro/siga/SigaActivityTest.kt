/*
 * Robolectric tests of SigaActivity and its home screen, driven through the real views and the
 * preferences they write. Small helpers find the home fragment in the main container, read the tab
 * titles, and show each ViewPager2 page in turn so its fragment exists before it is inspected.
 * Clicks and dialog buttons are followed by idle calls, so posted work has run before preferences
 * and visibilities are asserted.
 */
package com.meldetro.siga

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.meldetro.AppTest
import com.meldetro.libview.BaseFragment
import com.meldetro.libview.GridFragment
import com.meldetro.libview.ListFragment
import com.meldetro.siga.preload.PreloadFragment
import com.velrolin.cginterior.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SigaActivityTest : AppTest() {
    /**
     * setup() takes a new activity through create, start and resume and makes it visible; every
     * launch in one test shares the same preferences.
     */
    private fun launch(): SigaActivity = Robolectric.buildActivity(SigaActivity::class.java).setup().get()


    private fun SigaActivity.home() = supportFragmentManager.findFragmentById(R.id.mainfr) as HomeFragment

    private fun HomeFragment.tabs(): List<String> {
        val tabs = requireView().findViewById<TabLayout>(R.id.tabs)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    /** Every page of the home tabs as (class, sort), each made by showing its tab. */
    private fun HomeFragment.pages(): List<Pair<Class<*>, String>> {
        // The pager is put back on page 0 afterwards, so a later page(0) call and the visible tab
        // start from the first page.
        val pager = requireView().findViewById<ViewPager2>(R.id.viewpager)
        return (0 until pager.adapter!!.itemCount).map { i -> page(i) }.map { it.javaClass to it.sort }
            .also { pager.setCurrentItem(0, false) }
    }

    private fun HomeFragment.page(i: Int): BaseFragment {
        // FragmentStateAdapter tags each page fragment "f" plus its item id, which is the position
        // unless getItemId is overridden; the fragment may only be added after layout, hence the
        // wait.
        requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(i, false)
        waitFor("tab page $i") { childFragmentManager.findFragmentByTag("f$i") != null }
        return childFragmentManager.findFragmentByTag("f$i") as BaseFragment
    }

    private fun Fragment.click(id: Int) {
        // idle(0) after the click lets whatever the click posted run before the caller asserts.
        requireView().findViewById<View>(id).performClick()
        idle(0)
    }

    @Test
    fun startedDirectlyItWritesPreferencesStoresTheAdConfigAndHostsBothScreens() {
        val activity = launch()
        assertTrue(prefs.getString("usercode", "")!!.isNotEmpty())
        assertTrue(prefs.getBoolean("can_show_ads", false))
        assertTrue(prefs.getLong("date_firstlaunch", 0) > 0)
        assertEquals(1, prefs.getInt("launch_count", 0))
        assertTrue(prefs.getLong("last_checkpoint_168_time", 0) > 0)
        assertEquals("0,", prefs.getString("empty_pages_new", null))

        // The ad settings come from the backend's config call, so the test waits for the last key
        // before reading all three; 4, 6 and 30 are the catalog's ad values.
        waitFor("ad config") { prefs.contains("ad_interstitial_minute") }
        assertEquals(listOf(4, 6, 30), listOf("ad_inline_start", "ad_inline_step", "ad_interstitial_minute").map { prefs.getInt(it, 0) })

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.mainfr) is HomeFragment)
        // Selecting a bottom navigation item replaces the fragment in the main container; idle(0)
        // lets that transaction commit before the check.
        activity.binding.bottomNav.selectedItemId = R.id.menu_preload
        idle(0)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.mainfr) is PreloadFragment)
        activity.binding.bottomNav.selectedItemId = R.id.menu_home
        idle(0)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.mainfr) is HomeFragment)

        launch()
        assertEquals(2, prefs.getInt("launch_count", 0))
    }

    @Test
    fun notificationReminderAfterTwoSeconds() {
        // Left within the two seconds: no dialog for the destroyed activity.
        Robolectric.buildActivity(SigaActivity::class.java).setup().pause().stop().destroy()
        idle(2000)
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        launch()
        idle(2000)
        // The second activity stays alive past two seconds, so its reminder dialog appears; the
        // neutral button records when it was answered.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle(0)
        assertTrue(prefs.getLong("notif_permission_last", 0) > System.currentTimeMillis() - 3600_000)
        launch()
        // A third launch idled for 2.5 s shows no new dialog: the latest shown dialog is still the
        // one answered above.
        idle(2500)
        assertEquals(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        prefs.edit().putInt("notif_permission_enabled", 1).commit()
        assertBackTwiceWithinTwoSecondsExits(launch())
    }

    @Test
    fun homeTabsShowPintsAndSwitchBetweenGridAndList() {
        val home = launch().home()
        // Outside offline mode the home screen has a NEW and a HOT tab, each a grid page whose
        // sort matches its tab.
        assertEquals(listOf("NEW", "HOT"), home.tabs())
        assertEquals(listOf(GridFragment::class.java to "new", GridFragment::class.java to "hot"), home.pages())
        val grid = home.page(0) as GridFragment
        // The backend's "new" sort orders pints by id, highest first, so 116, the largest id it
        // serves, heads the grid.
        waitFor("grid pints") { grid.adapter.pints.any { it.id == 116 } }
        assertEquals(116, grid.adapter.pints.first().id)
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.button_grid).visibility)

        home.click(R.id.button_list)
        assertEquals("list", prefs.getString("view_mode", null))
        assertEquals(listOf(ListFragment::class.java to "new", ListFragment::class.java to "hot"), home.pages())
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.button_list).visibility)
        assertEquals(View.VISIBLE, home.requireView().findViewById<View>(R.id.button_grid).visibility)
        val list = home.page(0) as ListFragment
        waitFor("list pints") { list.adapter.pints.any { it.id == 116 } }

        home.click(R.id.button_grid)
        assertEquals("grid", prefs.getString("view_mode", null))
        assertEquals(GridFragment::class.java to "new", home.pages()[0])
    }

    @Test
    fun filterDialogSavesOnlyOnConfirmAndReloadsTheTabs() {
        val home = launch().home()
        // Opens the filter dialog, checks that the first row starts unticked and the second
        // ticked, then toggles the given rows.
        fun openAndTick(vararg items: Int): AlertDialog {
            home.click(R.id.button_filter)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // A reopened dialog still shows false, true after a cancel, so ticks from a cancelled
            // dialog are not kept.
            assertEquals(listOf(false, true), (0..1).map { dialog.listView.isItemChecked(it) })
            for (i in items) dialog.listView.performItemClick(dialog.listView.getChildAt(i), i, i.toLong())
            return dialog
        }
        openAndTick(0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle(0)
        assertFalse(prefs.contains("hide_viewed"))

        // Ticking both rows turns false, true into true, false; confirming saves them, and the
        // rebuilt grid page's repository reads the new values.
        openAndTick(0, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(0)
        assertTrue(prefs.getBoolean("hide_viewed", false))
        assertFalse(prefs.getBoolean("hide_downvoted", true))
        val grid = home.page(0) as GridFragment
        assertTrue(grid.repo.hideViewed)
        assertFalse(grid.repo.hideDownvoted)
    }

    @Test
    fun offlineModeShowsOneTabAndItsExitButtonRestarts() {
        // Set before launch so the first home screen is built in offline mode.
        prefs.edit().putBoolean("mode_offline", true).commit()
        val activity = launch()
        val home = activity.home()
        assertEquals(listOf("OFFLINE"), home.tabs())
        assertEquals(listOf(GridFragment::class.java to "offline"), home.pages())
        assertEquals(View.VISIBLE, home.requireView().findViewById<View>(R.id.offline_info_layout).visibility)

        home.click(R.id.offline_info_button)
        assertFalse(prefs.getBoolean("mode_offline", true))
        assertTrue(activity.isFinishing)
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(SigaActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
