package com.meldetro

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider
import com.meldetro.stubs.backend.BackendStandIn
import com.meldetro.stubs.host.AppHost
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment

/**
 * Each test gets a fresh backend stand-in (its data as shipped) and the host prepared for it.
 */
abstract class AppTest {
    lateinit var backend: BackendStandIn
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferences get() = app.getSharedPreferences("siga", Context.MODE_PRIVATE)

    @Before
    fun startHost() {
        // What lives on between tests in one JVM: FileProvider's roots (each test has its own
        // filesDir) and AppCompat's earlier activities, which a night-mode change would recreate.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
            .get(null) as MutableCollection<*>).clear()
        backend = BackendStandIn().start()
        AppHost.prepare(app, backend)
    }

    @After
    fun stopHost() = backend.close()

    fun waitFor(what: String, condition: () -> Boolean) = AppHost.waitFor(what, condition = condition)
}
