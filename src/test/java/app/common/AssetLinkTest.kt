package app.common

import account.AccountManager
import android.content.Intent
import android.net.Uri
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import com.zenvivo.tellus.view.activity.NativeMainActivity
import com.zenvivo.tellus.view.activity.splash.SplashActivity
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import storage.SpHelper
import testing.BackendRule
import testing.waitFor

/**
 * A link the app is opened with, given as http and served over https on 127.0.0.1 (a certificate
 * made for the test and trusted through the JVM's trust store setting), redirects to the address
 * that carries the scheme URL. The JDK's own TLS reads that setting, so Conscrypt is off here.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AssetLinkTest {
    @get:Rule
    val backend = BackendRule()

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: HttpsServer
    private val schemeUrl = "hicall://record/detail?id=7"

    @Before
    fun startLinkServer() {
        val keys = File(folder.root, "loopback.p12")
        val keytool = ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair",
            "-alias", "loopback", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
            "-validity", "2", "-storetype", "PKCS12", "-keystore", keys.path, "-storepass", "secret")
            .inheritIO().start()
        assertEquals(0, keytool.waitFor())
        val store = KeyStore.getInstance("PKCS12").apply { keys.inputStream().use { load(it, "secret".toCharArray()) } }
        val keyManagers = KeyManagerFactory.getInstance("SunX509").apply { init(store, "secret".toCharArray()) }.keyManagers
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS", "SunJSSE").apply { init(keyManagers, null, null) })
        server.createContext("/") { exchange ->
            val to = "/open?schemeUrl=" + URLEncoder.encode(schemeUrl, "UTF-8")
            if (exchange.requestURI.path == "/link") exchange.responseHeaders.set("Location", to)
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/link") 302 else 200, -1)
            exchange.close()
        }
        server.start()
        System.setProperty("javax.net.ssl.trustStore", keys.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "secret")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    @After
    fun stopLinkServer() {
        server.stop(0)
        listOf("trustStore", "trustStorePassword", "trustStoreType").forEach { System.clearProperty("javax.net.ssl.$it") }
    }

    private fun openLink(port: Int = server.address.port): Intent {
        SpHelper.putBoolean("hc_sp_info", SplashActivity.PRIVACY_AGREED, true)
        SpHelper.putBoolean("hc_sp_info", "is_show_guide", false)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:$port/link"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java, link).setup().get()
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun aLinkOpensItsSchemeUrlWhenSignedInAndTheMainScreenWhenNot() {
        backend.signIn()
        val opened = openLink()
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(schemeUrl, opened.dataString)

        AccountManager.logout(false)
        assertEquals(NativeMainActivity::class.java.name, openLink().component!!.className)
        // The lookup fails: nothing answers on port 9.
        assertEquals(NativeMainActivity::class.java.name, openLink(9).component!!.className)
    }
}
