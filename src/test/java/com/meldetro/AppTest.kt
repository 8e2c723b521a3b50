/*
 * Base class for the Robolectric tests. Before each test it clears static caches that outlive a
 * test in the same JVM, starts a new BackendStandIn, and prepares AppHost with the application and
 * that backend; after each test it closes the backend. Subclasses read and seed the app's
 * preferences through prefs, poll for asynchronous results with waitFor, and advance the main
 * looper's clock with idle.
 */
package com.meldetro

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider
import com.meldetro.stubs.backend.BackendStandIn
import com.meldetro.stubs.host.AppHost
import com.velrolin.cginterior.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Each test gets a fresh backend stand-in (its data as shipped) and the host prepared for it.
 */
abstract class AppTest {
    lateinit var backend: BackendStandIn
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * The getter fetches the "siga" preferences file on every use, so tests always read the
     * current values.
     */
    val prefs: SharedPreferences get() = app.getSharedPreferences("siga", Context.MODE_PRIVATE)

    @Before
    fun startHost() {
        // What lives on between tests in one JVM: FileProvider's roots (each test has its own
        // filesDir) and AppCompat's earlier activities, which a night-mode change would recreate.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
            .get(null) as MutableCollection<*>).clear()
        // start() returns the backend, so the started instance is both stored and passed to
        // prepare.
        backend = BackendStandIn().start()
        AppHost.prepare(app, backend)
    }

    @After
    fun stopHost() = backend.close()

    fun waitFor(what: String, condition: () -> Boolean) = AppHost.waitFor(what, condition = condition)

    /**
     * Runs the main-looper tasks that fall due within the given span, advancing Robolectric's
     * clock; idle(0) runs only what is already due.
     */
    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * The first back press shows the snackbar and stays; only a second one within 2 s finishes.
     */
    fun assertBackTwiceWithinTwoSecondsExits(activity: ComponentActivity) {
        activity.onBackPressedDispatcher.onBackPressed()
        idle(100)
        assertFalse(activity.isFinishing)
        val snackbarText = activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(activity.getString(R.string.doubleback_message), snackbarText.text.toString())

        // 2.1 s after the first press the window has closed, so this press only shows the snackbar
        // again and starts a new window.
        idle(2000)
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        // 1.9 s after the second press is still inside the 2 s window, so the third press finishes
        // the activity.
        idle(1900)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
