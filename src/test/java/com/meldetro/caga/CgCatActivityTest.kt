package com.meldetro.caga

import android.content.DialogInterface
import android.content.Intent
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.meldetro.AppTest
import com.meldetro.libconn.ConnMain
import com.meldetro.libview.GridFragment
import com.meldetro.libview.ListFragment
import com.velrolin.cginterior.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CgCatActivityTest : AppTest() {

    /** The database as the launcher opens it before any category screen. */
    @Before
    fun openDatabase() = ConnMain.connInit(app)

    private fun start(title: String, sort: String, catId: Int): CgCatActivity {
        val intent = Intent(app, CgCatActivity::class.java)
            .putExtra("title", title).putExtra("sort", sort).putExtra("cat_id", catId)
        return Robolectric.buildActivity(CgCatActivity::class.java, intent).setup().get()
    }

    private val CgCatActivity.toolbar get() = binding.topAppBar
    private val CgCatActivity.fragment get() = supportFragmentManager.findFragmentById(R.id.pint_frame)!!
    private fun CgCatActivity.visible(id: Int) = toolbar.menu.findItem(id).isVisible

    @Test
    fun categoryScreenSwitchesModesFiltersAndGoesBack() {
        val activity = start("Kitchens", "hot", 3)
        assertEquals("Kitchens", activity.toolbar.title)
        val list = activity.fragment as ListFragment
        waitFor("kitchen pints") { list.adapter.pints.size == 5 }
        assertTrue(list.adapter.pints.all { it.cat_id == 3 })
        assertTrue(activity.visible(R.id.menu_item_grid))
        assertFalse(activity.visible(R.id.menu_item_list))
        assertTrue(activity.visible(R.id.menu_item_filter))

        activity.toolbar.menu.performIdentifierAction(R.id.menu_item_grid, 0)
        waitFor("grid") { activity.fragment is GridFragment }
        assertEquals("grid", prefs.getString("view_mode", null))
        assertFalse(activity.visible(R.id.menu_item_grid))
        assertTrue(activity.visible(R.id.menu_item_list))

        activity.toolbar.menu.performIdentifierAction(R.id.menu_item_list, 0)
        waitFor("list") { activity.fragment is ListFragment }
        assertEquals("list", prefs.getString("view_mode", null))
        assertTrue(activity.visible(R.id.menu_item_grid))

        // Cancel keeps the stored filters, even after toggling.
        activity.toolbar.menu.performIdentifierAction(R.id.menu_item_filter, 0)
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, 0, 0)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor("dialog closed") { !dialog.isShowing }
        assertFalse(prefs.contains("hide_viewed"))
        val before = activity.fragment

        // Confirm stores both toggles (defaults: viewed shown, downvoted hidden) and reloads.
        activity.toolbar.menu.performIdentifierAction(R.id.menu_item_filter, 0)
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        waitFor("filter items") { dialog.listView.childCount == 2 }
        dialog.listView.performItemClick(null, 0, 0)
        dialog.listView.performItemClick(null, 1, 1)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("filter saved") { prefs.contains("hide_viewed") }
        assertTrue(prefs.getBoolean("hide_viewed", false))
        assertFalse(prefs.getBoolean("hide_downvoted", true))
        waitFor("reloaded list") { activity.fragment !== before && (activity.fragment as ListFragment).isRepoInitialized() }
        val reloaded = activity.fragment as ListFragment
        assertTrue(reloaded.repo.hideViewed)
        assertFalse(reloaded.repo.hideDownvoted)

        activity.toolbar.children.filterIsInstance<ImageButton>().first().performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun favoritesHaveNoFilterAndStartInTheStoredMode() {
        prefs.edit().putString("view_mode", "grid").commit()
        val activity = start("Favorite", "fav", 0)
        assertFalse(activity.visible(R.id.menu_item_filter))
        assertTrue(activity.fragment is GridFragment)
        assertTrue(activity.visible(R.id.menu_item_list))
        assertFalse(activity.visible(R.id.menu_item_grid))
    }
}
