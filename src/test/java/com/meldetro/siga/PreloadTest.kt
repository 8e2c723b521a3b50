/*
 * Robolectric tests of the preload screen, which downloads pint images into Glide's cache and
 * flags the matching Pint rows as cached. Each test builds PreloadActivity, waits until it has
 * finished loading, then compares its views with the has_cached count read from the database. The
 * first test follows the whole path, from the home screen's preload fragment to the result handed
 * back to it. The others cover a full page of stored pints and a closed backend.
 */
package com.meldetro.siga

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.meldetro.AppTest
import com.meldetro.libconn.ConnMain
import com.meldetro.libconn.model.Pint
import com.meldetro.libconn.model.Pint_Table
import com.meldetro.siga.preload.PreloadActivity
import com.meldetro.siga.preload.PreloadFragment
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.velrolin.cginterior.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreloadTest : AppTest() {
    private fun cachedInDatabase() =
        SQLite.selectCountOf().from(Pint::class.java).where(Pint_Table.has_cached.eq(true)).longValue()

    /**
     * Counts as finished only once the loading flag is off and the progress bar is hidden; either
     * one alone is not taken as done.
     */
    private fun PreloadActivity.finished() = !isLoading && binding.loadingBar.visibility == View.GONE

    @Test
    fun preloadCachesEveryImageAndTheFragmentCountGrows() {
        val siga = Robolectric.buildActivity(SigaActivity::class.java).setup().get()
        siga.binding.bottomNav.selectedItemId = R.id.menu_preload
        // Robolectric queues main-looper work, so the fragment transaction started by the menu
        // selection runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = siga.supportFragmentManager.findFragmentById(R.id.mainfr) as PreloadFragment
        val count = fragment.requireView().findViewById<TextView>(R.id.txt_cached_count)
        assertEquals("0", count.text.toString())

        fragment.requireView().findViewById<View>(R.id.btn_preload_start).performClick()
        // Robolectric records the started activity instead of launching it, so the intent is taken
        // from the shadow and PreloadActivity is built from it below.
        val request = shadowOf(siga).nextStartedActivityForResult.intent
        assertEquals(PreloadActivity::class.java.name, request.component!!.className)

        val preload = Robolectric.buildActivity(PreloadActivity::class.java, request).setup().get()
        waitFor("preload") { preload.finished() }
        // All 16 pints of app 7 fit in one page, so every page is offline now.
        waitFor("cached flags") { cachedInDatabase() == 16L }
        // With all 16 pints on one page, the bar's maximum and the shown count are both 16, the
        // completion layout is visible and the button for more stays hidden.
        assertEquals(16, preload.binding.loadingBar.max)
        assertEquals("16", preload.binding.txtCachedCount.text.toString())
        assertEquals(View.VISIBLE, preload.binding.layoutComplete.visibility)
        assertEquals(View.GONE, preload.binding.btnPreloadMore.visibility)
        assertEquals(preload.getString(R.string.preload_description_done), preload.binding.txtDescription.text.toString())
        assertTrue(prefs.getBoolean("has_all_pages_offline", false))
        // The images come from Glide's cache from now on, with the backend gone.
        backend.close()
        val url = SQLite.select().from(Pint::class.java).where(Pint_Table.id.eq(116)).querySingle()!!.image_url
        // onlyRetrieveFromCache makes Glide fail instead of fetching, and the backend is already
        // closed, so a non-empty file can only come from the disk cache the preload filled.
        val cached = Glide.with(app).downloadOnly().load(url).onlyRetrieveFromCache(true).submit()
        waitFor("cached image") { cached.isDone }
        assertTrue(cached.get().length() > 0)

        preload.finish()
        // The result handed back is RESULT_CANCELED, yet the fragment's count is still expected to
        // move from 0 to 16.
        shadowOf(siga).receiveResult(request, Activity.RESULT_CANCELED, null)
        waitFor("fragment count") { count.text.toString() == "16" }
    }

    @Test
    fun aFullPageLeftOffersToPreloadMore() {
        ConnMain.connInit(app)
        val adapter = FlowManager.getModelAdapter(Pint::class.java)
        // Fifty rows are written straight to the table, all pointing at the same backend image, so
        // the preload finds a full page to cache.
        for (id in 1..50) {
            adapter.insert(Pint().apply {
                this.id = id
                image_url = "${backend.baseUrl}/siga/images/blue.png"
            }, FlowManager.getWritableDatabaseForTable(Pint::class.java))
        }
        val preload = Robolectric.buildActivity(PreloadActivity::class.java).setup().get()
        waitFor("preload") { preload.finished() }
        waitFor("cached flags") { cachedInDatabase() == 50L }
        // Unlike the first test, a full page leaves the button for more shown and the completion
        // layout hidden.
        assertEquals(View.VISIBLE, preload.binding.btnPreloadMore.visibility)
        assertEquals(View.GONE, preload.binding.layoutComplete.visibility)
    }

    @Test
    fun backendDownOffersToTryAgain() {
        backend.close()
        val preload = Robolectric.buildActivity(PreloadActivity::class.java).setup().get()
        waitFor("failure") { preload.binding.btnPreloadMore.visibility == View.VISIBLE }
        assertEquals(preload.getString(R.string.preload_prepare_data_failed), preload.binding.txtDescription.text.toString())
        assertEquals(0L, cachedInDatabase())
    }
}
