// Stand-in HTTPS host shared by the stand-in servers (tests and the start): one server on this machine,
// port 443 (setting stubs.port), that answers for every *.example host that the code names. The build gives
// the JVM a hosts file pointing those names here and a trust store holding this server's own certificate
// (stubs/make-cert.sh, settings jdk.net.hosts.file, javax.net.ssl.trustStore, stubs.keystore). Each stand-in
// adds its paths with handle().
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StubHttps {
    private var server: HttpsServer? = null

    @Synchronized
    fun start(): HttpsServer = server ?: (System.getProperties()["stubs.https"] as HttpsServer?)?.also { server = it } ?: run {
        val password = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        File(System.getProperty("stubs.keystore")).inputStream().use { keys.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keys, password) }.keyManagers
        val tls = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        val port = System.getProperty("stubs.port", "443").toInt()
        HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
            start()
            server = this
            // Robolectric loads this object once in each sandbox: they share the one server.
            System.getProperties()["stubs.https"] = this
        }
    }

    /** Serves [path] and everything under it with [handler], in place of an earlier handler. */
    @Synchronized
    fun handle(path: String, handler: (HttpExchange) -> Unit) {
        val server = start()
        runCatching { server.removeContext(path) }
        server.createContext(path) { exchange -> try { handler(exchange) } finally { exchange.close() } }
    }

    /** Sends [status] with [body] and the given headers. */
    fun HttpExchange.reply(status: Int, body: ByteArray = ByteArray(0), vararg headers: Pair<String, String>) {
        headers.forEach { (name, value) -> responseHeaders.add(name, value) }
        sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) responseBody.use { it.write(body) }
    }
}
