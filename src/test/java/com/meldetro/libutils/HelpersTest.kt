/*
 * Exercises the library's small helpers under Robolectric, each test building its own inputs on
 * the app, prefs and backend that AppTest supplies. It covers hashing and the GIF transcoder,
 * preference migration and the usercode fallback chain, drawable encoding and local copies of
 * remote images, and file-name and age rules. It also covers the endless-scroll listener on three
 * layout managers, the two DiffUtil callbacks, Rating equality with ConnMain's checks, and the
 * base activity's id, toast and lifecycle scope. The scroll test depends on the at extension
 * laying out a fixed 100 px list before every onScrolled call, so the manager reports the wanted
 * first visible row when the listener is scrolled.
 */
package com.meldetro.libutils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.gifdecoder.GifHeaderParser
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.UnitTransformation
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder
import com.bumptech.glide.load.resource.gif.GifBitmapProvider
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.meldetro.AppTest
import com.meldetro.base.BaseActivity
import com.meldetro.libconn.ConnMain
import com.meldetro.libconn.model.Cat
import com.meldetro.libconn.model.Pint
import com.meldetro.libconn.model.Rating
import com.meldetro.libconn.utils.DiffUtilCat
import com.meldetro.libconn.utils.DiffUtilPint
import com.meldetro.libnotif.NotifySend
import com.meldetro.siga.lifecycleScope
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HelpersTest : AppTest() {

    @Test
    fun md5AndTheGifTranscoderGiveTheirBytes() {
        // md5 returns 32 uppercase hex digits with no separators; both expected values are fixed
        // digests for these inputs.
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", GetHash.md5(""))
        // 0x01 as its second byte: single-digit bytes keep their leading zero.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", GetHash.md5("abc"))

        // Hand-built GIF bytes; the test never inspects their meaning, it only needs the
        // transcoder to hand back exactly this array.
        val gif = byteArrayOf(
            0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, 0x80.toByte(), 0, 0, 0, 0, 0, -1, -1, -1,
            0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B
        )
        // The decoder's bitmap pool holds 1L shl 20 = 1,048,576 bytes, plenty for a 1x1 frame.
        val decoder = StandardGifDecoder(GifBitmapProvider(LruBitmapPool(1L shl 20)))
        // The header is parsed from the same array that is wrapped as the decoder's buffer, so the
        // drawable's data is these bytes and nothing re-encoded.
        decoder.setData(GifHeaderParser().setData(gif).parseHeader(), ByteBuffer.wrap(gif))
        // Target size and first frame are both 1x1, and the unit transformation leaves frames
        // untouched.
        val drawable = GifDrawable(app, decoder, UnitTransformation.get(), 1, 1, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // The assertion passes only if transcode returns the drawable's underlying bytes unchanged
        // rather than encoding frames anew.
        assertArrayEquals(gif, GetHash().transcode(SimpleResource(drawable), Options()).get())
    }

    @Test
    fun preferencesMigrateFromTheOldStoresOnlyOnce() {
        // Mode 0 is MODE_PRIVATE; "apprater" and "profile" are the old stores the migration reads
        // from.
        val apprater = app.getSharedPreferences("apprater", 0)
        // The old launch_count is a long, yet it is read back below as an int, so the migration
        // converts it; dontshowagain comes back under the name has_click_apprater.
        apprater.edit().putBoolean("dontshowagain", true).putLong("launch_count", 5).putLong("date_firstlaunch", 1234).commit()
        // date_rewarded4 in the "profile" store is expected to reappear in the main prefs as
        // date_rewarded.
        app.getSharedPreferences("profile", 0).edit().putLong("date_rewarded4", 999).commit()
        // The old DeviceID in the main prefs becomes usercode.
        prefs.edit().putString("DeviceID", "OLD").commit()
        MigrationHelper.migratePreferences(app)
        // The last two values, can_show_ads true and preferences_version 1, are not copied from
        // anywhere: the migration sets them itself.
        assertEquals(
            listOf(true, 5, 1234L, 999L, "OLD", true, 1),
            listOf(
                prefs.getBoolean("has_click_apprater", false), prefs.getInt("launch_count", 0), prefs.getLong("date_firstlaunch", 0),
                prefs.getLong("date_rewarded", 0), prefs.getString("usercode", null), prefs.getBoolean("can_show_ads", false),
                prefs.getInt("preferences_version", 0)
            )
        )
        // With preferences_version now 1, a second run copies nothing, so the new old-store count
        // of 9 is ignored and launch_count stays 5.
        apprater.edit().putLong("launch_count", 9).commit()
        MigrationHelper.migratePreferences(app)
        assertEquals(5, prefs.getInt("launch_count", 0))

        val resource = SimpleResource<Any>("unchanged")
        // UNIT_TRANSCODER returns the very same resource instance, checked by identity.
        assertSame(resource, MigrationHelper.UNIT_TRANSCODER.transcode(resource, Options()))
    }

    @Test
    fun usercodeComesFromStoredThenOldThenNewHashEachSaved() {
        val helper = PrefsHelper(app)
        prefs.edit().putString("usercode", "U1").putString("DeviceID", "D1").commit()
        // A stored usercode wins even when a DeviceID is also present.
        assertEquals("U1", helper.getUsercode())
        prefs.edit().remove("usercode").commit()
        // Without usercode the old DeviceID is used and written back as usercode, so the next call
        // takes the first branch.
        assertEquals("D1", helper.getUsercode())
        assertEquals("D1", prefs.getString("usercode", null))
        prefs.edit().clear().commit()
        val made = helper.getUsercode()
        // With nothing stored, a fresh code of 32 uppercase hex digits is made (the md5 format)
        // and saved for later calls.
        assertTrue(made.matches(Regex("[0-9A-F]{32}")))
        assertEquals(made, prefs.getString("usercode", null))
    }

    @Test
    fun encodersAndFilesWriteImages() {
        val file = File(app.cacheDir, "encoded")
        // NotifySend serves here as a Glide encoder for Drawable resources, built from a 1 MiB
        // bitmap pool and a BitmapEncoder.
        val encoder = NotifySend(LruBitmapPool(1L shl 20), BitmapEncoder(LruArrayPool()))
        // A 4x3 bitmap makes a swapped width and height show up in the decoded size.
        val bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)
        // encode reports success and leaves a file that BitmapFactory can read back at the same
        // 4x3 size.
        assertTrue(encoder.encode(SimpleResource<Drawable>(BitmapDrawable(app.resources, bitmap)), file, Options()))
        assertEquals(4 to 3, BitmapFactory.decodeFile(file.path).run { width to height })
        // TRANSFORMED tells Glide to cache the resource after transformations are applied.
        assertEquals(EncodeStrategy.TRANSFORMED, encoder.getEncodeStrategy(Options()))

        val url = "${backend.baseUrl}/siga/images/purple.png"
        var saved: Pair<Boolean, File?>? = null
        // saveLocal answers through a callback with a success flag and the local file; the wait
        // below is needed because the callback arrives later.
        FileHelper(app).saveLocal(url) { ok, local -> saved = ok to local }
        waitFor("local copy") { saved != null }
        // The copy is named by getShortFileName and placed in filesDir, so the callback must
        // report exactly this file.
        val local = File(app.filesDir, FileHelper.getShortFileName(url))
        assertEquals(true to local, saved)
        assertTrue(local.length() > 0)
    }

    @Test
    fun fileNamesAndAgesFollowTheirRules() {
        // The extension check ignores case, but anything after the extension, such as a query
        // string, makes it fail.
        assertTrue(FileHelper.isPng("a/B.PNG"))
        assertFalse(FileHelper.isPng("a/b.png?s=1"))
        // getShortFileName keeps the last path segment, drops its digits and lowercases the
        // extension: wallpaper_01.PNG becomes wallpaper_.png.
        assertEquals("wallpaper_.png", FileHelper.getShortFileName("https://h/p/wallpaper_01.PNG"))
        // A segment with no extension still gets a trailing dot, giving abc.
        assertEquals("abc.", FileHelper.getShortFileName("https://img.example.com/p/abc"))
        // Extensions are matched without regard to case, so JPG maps to image/jpeg.
        assertEquals("image/jpeg", FileHelper.getFileMime("a/b.JPG"))
        assertThrows(NullPointerException::class.java) { FileHelper.getFileMime("a/b.nope") }

        val now = System.currentTimeMillis()
        // ageHours counts whole elapsed hours, rounding down: 59 minutes gives 0, 60 and 119 give
        // 1, and 120 gives 2.
        assertEquals(listOf(0, 1, 1, 2), listOf(59, 60, 119, 120).map { StaticLib.ageHours(now - it * 60_000L) })
    }

    /** Records the loads asked for; ready to load, as the app sets it once a page is in. */
    private class Probe(manager: RecyclerView.LayoutManager) : ElScrollListener(manager, 5) {
        /**
         * Each onLoadMore call appends its total count, so the list shows both how many loads
         * fired and with what size.
         */
        val loads = ArrayList<Int>()

        init {
            isLoading = false
        }

        override fun onLoadMore(totalCount: Int) {
            loads += totalCount
        }

        /**
         * Visible-position changes play no part in these checks.
         */
        override fun onVisibleChanged(position: Int) {}
    }

    /** 100 rows of 10 px in a 100 px high list, laid out again with [first] as its first visible row. */
    private fun RecyclerView.at(first: Int): RecyclerView {
        // The adapter is made only on the first call, so repeated calls keep the same 100 items
        // and change only the scroll position.
        adapter = adapter ?: object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Every row is MATCH_PARENT (-1) wide and exactly 10 px high, which fixes how many
            // rows fit.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(context).apply { layoutParams = RecyclerView.LayoutParams(-1, 10) }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 100
        }
        (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(first, 0)
        (layoutManager as? StaggeredGridLayoutManager)?.scrollToPositionWithOffset(first, 0)
        // Measuring and laying out at exactly 100x100 by hand gives the manager real visible
        // positions without a window: 100 / 10 = 10 list rows, or 10 rows of 3 = 30 grid items.
        val exactly = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY)
        measure(exactly, exactly)
        layout(0, 0, 100, 100)
        return this
    }

    @Test
    fun scrollListenerLoadsMoreWithinTheThresholdOfTheEnd() {
        // A list shows 10 rows, so the first visible row must reach 100 - 10 - 5; grids of 3
        // columns show 30 items, so there it must reach 65.
        val lists = listOf(
            Triple(LinearLayoutManager(app), 84, 85),
            Triple(GridLayoutManager(app, 3), 63, 66),
            Triple(StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL), 63, 66)
        )
        // For a list at 84, the last visible row is 93, short of 95; at 85 it reaches 95 = 100 -
        // 5. A grid at 63 ends at 92, while at 66 it ends at 95.
        for ((manager, short, reached) in lists) {
            val list = RecyclerView(app).apply { layoutManager = manager }
            val probe = Probe(manager)
            // A positive dy of 10 is a downward scroll; the first call must not load.
            probe.onScrolled(list.at(short), 0, 10)
            assertEquals(listOf<Int>(), probe.loads)
            probe.onScrolled(list.at(reached), 0, 10)
            // A second scroll past the threshold adds no load, so firing leaves the listener in
            // its loading state until isLoading is cleared.
            probe.onScrolled(list, 0, 10)
            assertEquals(listOf(100), probe.loads)
            probe.isLoading = false
            // Once all items are loaded, clearing isLoading is not enough: further scrolls stay
            // silent.
            probe.hasLoadedAllItems = true
            probe.onScrolled(list, 0, 10)
            assertEquals(listOf(100), probe.loads)
        }
        val unsupported = object : RecyclerView.LayoutManager() {
            override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(0, 0)
        }
        // A manager that is neither linear, grid nor staggered is rejected when the listener is
        // built, not on the first scroll.
        assertThrows(IllegalArgumentException::class.java) { Probe(unsupported) }
    }

    @Test
    fun diffCallbacksTakeTheNewListFirst() {
        // Update events are gathered as strings in a set, so their order does not matter.
        fun updates(callback: DiffUtil.Callback) = HashSet<String>().apply {
            DiffUtil.calculateDiff(callback).dispatchUpdatesTo(object : ListUpdateCallback {
                override fun onInserted(position: Int, count: Int) { add("insert $position") }
                override fun onRemoved(position: Int, count: Int) { add("remove $position") }
                override fun onMoved(fromPosition: Int, toPosition: Int) { add("move $fromPosition") }
                override fun onChanged(position: Int, count: Int, payload: Any?) { add("change $position") }
            })
        }
        fun cat(id: Int, title: String) = Cat().apply { this.id = id; this.title = title }
        fun pint(id: Int, rating: Int, title: String) = Pint().apply { this.id = id; rating_value = rating; this.title = title }

        // The first list is the new one: from the second list, item 2's title change shows as a
        // change at 1 and item 3 as an insert at 2.
        val cats = updates(DiffUtilCat(listOf(cat(1, "K"), cat(2, "Baths"), cat(3, "G")), listOf(cat(1, "K"), cat(2, "B"))))
        assertEquals(setOf("change 1", "insert 2"), cats)
        // Only the shown fields count: a new title alone leaves a pint as it is.
        val pints = updates(DiffUtilPint(listOf(pint(1, 6, "a"), pint(2, 7, "c"), pint(3, 0, "d")), listOf(pint(1, 5, "a"), pint(2, 7, "b"))))
        // Pint 1's rating going from 5 to 6 gives the change at 0; pint 3 is the insert at 2.
        assertEquals(setOf("change 0", "insert 2"), pints)
    }

    @Test
    fun ratingsAndChecksCompareAndFailAsDocumented() {
        // Equality and hashCode follow the rating value and the success flag together, so the same
        // value with success set counts as different.
        assertEquals(Rating(5), Rating(5))
        assertEquals(Rating(5).hashCode(), Rating(5).hashCode())
        assertNotEquals(Rating(5), Rating(6))
        assertNotEquals(Rating(5), Rating(5).apply { success = true })

        ConnMain.checkArgument("fine", true)
        ConnMain.checkNotNull(1)
        // A false condition throws IllegalArgumentException carrying the given text as its
        // message.
        assertEquals("bad arg", assertThrows(IllegalArgumentException::class.java) { ConnMain.checkArgument("bad arg", false) }.message)
        // checkNotNull passes non-null values silently and throws NullPointerException on null.
        assertThrows(NullPointerException::class.java) { ConnMain.checkNotNull(null) }
    }

    @Test
    fun activityIdToastAndLifecycleScope() {
        // ANDROID_ID is fixed before the activity starts, so generateID3 can be checked as the md5
        // of this known value.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val controller = Robolectric.buildActivity(BaseActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(GetHash.md5("device-1"), activity.generateID3())
        activity.showToast("Saved")
        // ShadowToast records the last toast shown, so its text can be read without a window.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())

        val scope = activity.lifecycleScope
        // lifecycleScope gives back the same scope on every read for one activity.
        assertSame(scope, activity.lifecycleScope)
        var started = false
        // The body has already run by the time launch returns, then stays suspended until
        // cancelled.
        val job = scope.launch { started = true; awaitCancellation() }
        assertTrue(started)
        // Destroying the activity cancels both the running job and the scope's own Job, so nothing
        // more can be launched in it.
        controller.pause().stop().destroy()
        assertTrue(job.isCancelled)
        assertFalse(scope.coroutineContext[Job]!!.isActive)
    }
}
