// Stand-in for the app's backend (https://backend.example, not reachable here): serves the SigaApi
// calls and the images over HTTPS on localhost, from the data in backend/catalog.json.
package com.meldetro.stubs.backend

import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/**
 * A backend on 127.0.0.1 at a free port. Each instance starts from the data file again. Clients
 * trust it through the JVM trust settings pointed at [trustStorePath].
 */
class BackendStandIn : Closeable {
    private val server = MockWebServer()
    private var url: String? = null

    /** e.g. "https://localhost:34567", no trailing slash; set by [start]. */
    val baseUrl: String
        get() = url ?: throw IllegalStateException("BackendStandIn is not started")

    fun start(): BackendStandIn {
        val handshake = HandshakeCertificates.Builder().heldCertificate(certificate).build()
        server.useHttps(handshake.sslSocketFactory(), false)
        server.dispatcher = BackendDispatcher(Catalog.load()) { baseUrl }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        url = "https://localhost:${server.port}"
        return this
    }

    override fun close() {
        server.shutdown()
    }

    companion object {
        const val TRUST_STORE_PASSWORD = "standin"
        const val TRUST_STORE_TYPE = "PKCS12"

        private const val CERTIFICATE_PROPERTY = "com.meldetro.stubs.backend.certificate"
        private const val TRUST_STORE_PROPERTY = "com.meldetro.stubs.backend.trustStore"

        /**
         * One certificate for the whole JVM, since the JVM reads its trust settings only once. It
         * is kept in System properties because Robolectric loads this class again in its own
         * class loader.
         */
        private val certificate: HeldCertificate

        /** PKCS12 file holding the certificate as a trusted entry; the same for the whole JVM. */
        val trustStorePath: String

        init {
            synchronized(System.getProperties()) {
                if (System.getProperty(CERTIFICATE_PROPERTY) == null) {
                    val held = HeldCertificate.Builder().commonName("localhost")
                        .addSubjectAlternativeName("localhost").build()
                    val store = KeyStore.getInstance(TRUST_STORE_TYPE)
                    store.load(null, null)
                    store.setCertificateEntry("localhost", held.certificate)
                    val file = File.createTempFile("backend-stand-in", ".p12")
                    file.deleteOnExit()
                    file.outputStream().use { store.store(it, TRUST_STORE_PASSWORD.toCharArray()) }
                    System.setProperty(TRUST_STORE_PROPERTY, file.absolutePath)
                    System.setProperty(CERTIFICATE_PROPERTY, held.certificatePem() + held.privateKeyPkcs8Pem())
                }
                certificate = HeldCertificate.decode(System.getProperty(CERTIFICATE_PROPERTY))
                trustStorePath = System.getProperty(TRUST_STORE_PROPERTY)
            }
        }
    }
}
