/*
 * Opens ListZoomActivity on a backend image and checks its toolbar, the image load, the open
 * counter and the menu. It covers the wallpaper dialog with and without the permission, the
 * navigation button that finishes the screen, and the review item that appears only once enough
 * opens have been counted and stays hidden once used. setWallpaper drives the dialog and returns
 * the toast that ends it, clearing earlier toasts first so that a stale one cannot be mistaken for
 * its answer.
 */
package com.meldetro.libview

import android.Manifest
import android.app.WallpaperManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.google.android.material.appbar.MaterialToolbar
import com.meldetro.AppTest
import com.meldetro.libutils.FileHelper
import com.velrolin.cginterior.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
class ListZoomActivityTest : AppTest() {

    private fun open(): ListZoomActivity {
        val intent = Intent(app, ListZoomActivity::class.java)
            .putExtra("image_url", "${backend.baseUrl}/siga/images/red.png").putExtra("title", "Fireplace wall")
        // Each call builds a new activity, and every open adds one to zoom_click_count.
        return Robolectric.buildActivity(ListZoomActivity::class.java, intent).setup().get()
    }

    private val ListZoomActivity.toolbar get() = findViewById<MaterialToolbar>(R.id.top_app_bar)
    private fun ListZoomActivity.visible(id: Int) = toolbar.menu.findItem(id).isVisible

    /** Chooses [which] in the wallpaper dialog and confirms; returns the toast that follows. */
    private fun ListZoomActivity.setWallpaper(which: Int): String {
        // Clears earlier toasts so the wait below ends only on the toast this choice produces.
        ShadowToast.reset()
        toolbar.menu.performIdentifierAction(R.id.menu_item_zoom_wallpaper, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Selecting the item alone sets nothing here: the positive button must be pressed to apply
        // it.
        dialog.listView.performItemClick(null, which, which.toLong())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("wallpaper toast") { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun showsTheImageCountsTheOpenAndSetsTheWallpaper() {
        val zoom = open()
        assertEquals("Fireplace wall", zoom.toolbar.title)
        // The first open brings the counter from 0 to 1.
        assertEquals(1, prefs.getInt("zoom_click_count", 0))
        val image = zoom.findViewById<ImageView>(R.id.vlist_zoom_photoview)
        // The placeholder is square; the backend's red.png is 64x48.
        waitFor("image loaded") { (image.drawable as? BitmapDrawable)?.bitmap?.let { it.width * 3 == it.height * 4 } == true }
        assertTrue(zoom.visible(R.id.menu_item_zoom_wallpaper))
        // At a count of 1 the review item stays hidden.
        assertFalse(zoom.visible(R.id.menu_item_zoom_reviewapp))

        val wallpapers = shadowOf(WallpaperManager.getInstance(app))
        // Without SET_WALLPAPER the toast reports the missing permission and no wallpaper is set.
        assertEquals("Permission is not granted.", zoom.setWallpaper(FileHelper.BOTH))
        assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM))
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER)
        // With the permission granted, BOTH sets the home and the lock screen alike.
        assertEquals("Set wallpaper as Home Screen and Lock Screen", zoom.setWallpaper(FileHelper.BOTH))
        assertNotNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM))
        assertNotNull(wallpapers.getBitmap(WallpaperManager.FLAG_LOCK))

        // The toolbar's first ImageButton is its navigation button, and pressing it finishes the
        // activity.
        zoom.toolbar.children.filterIsInstance<ImageButton>().first().performClick()
        assertTrue(zoom.isFinishing)
    }

    @Test
    fun reviewItemShowsAfter20OpensUntilUsed() {
        prefs.edit().putInt("zoom_click_count", 20).commit()
        // With 20 stored before opening, the item stays hidden while the count moves to 21.
        assertFalse(open().visible(R.id.menu_item_zoom_reviewapp))
        assertEquals(21, prefs.getInt("zoom_click_count", 0))

        val zoom = open()
        // The next open, starting from 21, shows the item.
        assertTrue(zoom.visible(R.id.menu_item_zoom_reviewapp))
        zoom.toolbar.menu.performIdentifierAction(R.id.menu_item_zoom_reviewapp, 0)
        // Using the item records has_click_apprater, hides the item at once and opens the store
        // details page for the app.
        assertTrue(prefs.getBoolean("has_click_apprater", false))
        assertFalse(zoom.visible(R.id.menu_item_zoom_reviewapp))
        assertEquals("market://details?id=com.velrolin.cginterior", shadowOf(zoom).nextStartedActivity.dataString)
        // Once the flag is set, later opens keep the item hidden whatever the count.
        assertFalse(open().visible(R.id.menu_item_zoom_reviewapp))
    }
}
