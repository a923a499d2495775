// Stand-in for the subscription panel, on StubHttps: GET /api/sub/<id> (the URL that SubscriptionImport
// makes of a /connect/<id> link or a short id) and /connect/<id> answer with the share links of the file
// <id> in its folder (stubs/panel/), one a line, sent as one base64 text, the form that the app's
// ServerListParser reads; 404 when the folder holds no such file. Each server named in stubs/panel/ points
// at this machine through the stand-ins' hosts file: port 443 answers TLS, port 1 answers nothing.
package stubs

import java.io.File
import java.util.Base64
import stubs.StubHttps.reply

object SubscriptionPanel {
    /** The folder of subscription files, one a subscription id. */
    @Volatile
    var dir = File("stubs/panel")

    fun start() = listOf("/api/sub/", "/connect/").forEach { prefix ->
        StubHttps.handle(prefix) { exchange ->
            val id = exchange.requestURI.path.removePrefix(prefix)
            val file = File(dir, id)
            if (id.isEmpty() || '/' in id || !file.isFile) return@handle exchange.reply(404)
            val links = file.readLines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n")
            exchange.reply(200, Base64.getEncoder().encode(links.toByteArray()), "Content-Type" to "text/plain")
        }
    }
}
