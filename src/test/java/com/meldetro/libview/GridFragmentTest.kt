/*
 * Drives CgCatActivity in grid mode through GridFragment against the test backend and the database
 * opened by ConnMain.connInit. It loads the 16 pints of the "new" list, then taps a cell, which
 * writes paging state to prefs and starts SwipeActivity. Handing back a result reloads the stored
 * page and scrolls to the saved position. It then checks the full-width loading row and
 * pull-to-refresh, and shrinks the page size so that the scroll listener fetches a second page on
 * its own.
 */
package com.meldetro.libview

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.meldetro.AppTest
import com.meldetro.caga.CgCatActivity
import com.meldetro.libconn.ConnMain
import com.velrolin.cginterior.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GridFragmentTest : AppTest() {

    @Before
    fun openDatabase() {
        // The database must be ready before the activity starts, and view_mode grid makes the
        // frame host a GridFragment, which the cast below relies on.
        ConnMain.connInit(app)
        prefs.edit().putString("view_mode", "grid").commit()
    }

    @Test
    fun tapOpensSwipeAndReturnRestoresPageAndPosition() {
        val intent = Intent(app, CgCatActivity::class.java)
            .putExtra("title", "New").putExtra("sort", "new").putExtra("cat_id", 0)
        val activity = Robolectric.buildActivity(CgCatActivity::class.java, intent).setup().get()
        val grid = activity.supportFragmentManager.findFragmentById(R.id.pint_frame) as GridFragment
        waitFor("16 pints") { grid.adapter.pints.size == 16 }
        val rv = grid.view!!.findViewById<RecyclerView>(R.id.rv_gallery)
        val layout = rv.layoutManager as GridLayoutManager
        assertEquals(3, layout.spanCount)
        // Three columns, with each pint cell taking one span.
        assertEquals(1, layout.spanSizeLookup.getSpanSize(0))

        // Rows far down have no view holder until they are scrolled into view, so the scroll and
        // wait must come before the click.
        rv.scrollToPosition(14)
        waitFor("row of pint 14") { rv.findViewHolderForAdapterPosition(14) != null }
        rv.findViewHolderForAdapterPosition(14)!!.itemView.performClick()
        // The tap saves the paging state that SwipeActivity reads: page 1 locally and on the
        // server, position 14, and no further server page, since all 16 fit in one page.
        assertEquals(1, prefs.getInt("local_curr_page", -1))
        assertEquals(1, prefs.getInt("server_curr_page", -1))
        assertEquals(14, prefs.getInt("adapter_position", -1))
        assertFalse(prefs.getBoolean("server_has_next", true))
        val swipe = shadowOf(activity).nextStartedActivity
        assertEquals(SwipeActivity::class.java.name, swipe.component!!.className)
        // The swipe screen inherits the list's sort and category so it can page through the same
        // pints.
        assertEquals("new", swipe.getStringExtra("sort"))
        assertEquals(0, swipe.getIntExtra("cat_id", -1))

        // The pager moved on to position 15 before coming back.
        rv.scrollToPosition(0)
        // Returning to the top first leaves 15 out of view, so seeing it afterwards proves the
        // result made the list scroll.
        waitFor("back at the top") { layout.findFirstVisibleItemPosition() == 0 }
        assertTrue(layout.findLastVisibleItemPosition() < 15)
        // Stands in for the pager having moved on to 15 before the user came back.
        prefs.edit().putInt("adapter_position", 15).commit()
        shadowOf(activity).receiveResult(swipe, Activity.RESULT_OK, null)
        waitFor("restored page at position 15") {
            grid.adapter.pints.size == 16 && layout.findLastVisibleItemPosition() == 15
        }
        assertEquals(1, grid.repo.localCurrPage)

        // The loading row takes the whole width; a refresh reloads the list.
        grid.adapter.addLoading()
        // Position 16 is the loading row appended after the 16 pints, and it spans all 3 columns.
        assertEquals(3, layout.spanSizeLookup.getSpanSize(16))
        // SwipeRefreshLayout keeps its listener in a private field, read here by reflection to
        // trigger a refresh as a pull would.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(grid.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener
        refresh.onRefresh()
        // A refresh empties the adapter at once, before any reload returns.
        assertTrue(grid.adapter.pints.isEmpty())
        // view_type 2 marks the loading row, so the reload counts as done only once that row is
        // gone.
        waitFor("reloaded") { grid.adapter.pints.size == 16 && grid.adapter.pints.none { it.view_type == 2 } }

        // With pages of 12, the end of page 1 is in view at once and the scroll listener loads
        // page 2 (the last 4).
        grid.repo.localLimit = 12
        grid.repo.localPrevTreshold = 0
        refresh.onRefresh()
        waitFor("second page") { grid.adapter.pints.map { it.id } == (104 downTo 101).toList() }
        // After the last page, the listener is marked as having loaded all items, so it stops
        // asking for more.
        assertTrue(grid.endlessScroll.hasLoadedAllItems)
    }
}
