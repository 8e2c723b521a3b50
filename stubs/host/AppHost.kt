// Stand-in for the device's part of running the app (Robolectric is the app's host here), shared
// by the start command and the tests: what Android and the network would provide before the app
// runs. None of it is the app's code.
package com.meldetro.stubs.host

import android.content.Context
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.meldetro.stubs.backend.BackendStandIn
import org.robolectric.Shadows.shadowOf

object AppHost {
    /**
     * Points the app at [backend] and makes the JVM look like a phone to Retrofit and OkHttp (their
     * callbacks then come on the main thread), with the stand-in's certificate trusted as a
     * device's trust store would. Then starts WorkManager as the manifest's InitializationProvider
     * does on a device.
     */
    fun prepare(app: Context, backend: BackendStandIn) {
        System.setProperty("java.vm.name", "Dalvik")
        // Read only when the JVM's default SSL context is first built, so prepare must precede any
        // TLS call; this store replaces the default one.
        System.setProperty("javax.net.ssl.trustStore", BackendStandIn.trustStorePath)
        System.setProperty("javax.net.ssl.trustStorePassword", BackendStandIn.TRUST_STORE_PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", BackendStandIn.TRUST_STORE_TYPE)
        System.setProperty("siga.api.url", backend.baseUrl)
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(app, Configuration.Builder().build())
    }

    /**
     * Runs the main looper, as the device would, until [condition] holds.
     */
    fun waitFor(what: String, timeoutMillis: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
