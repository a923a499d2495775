// Stand-in for the smart-routing rules origin, GET https://service.example/api/routing/smart (on StubHttps):
// it serves the rules text it was last given, with an ETag made from that text, answers 304 when
// If-None-Match names the current ETag, and 503 while it holds no rules.
package stubs

import java.security.MessageDigest
import stubs.StubHttps.reply

object RulesOrigin {
    @Volatile
    var rules: String? = null

    fun start() = StubHttps.handle("/api/routing/smart") { exchange ->
        val text = rules
        if (text == null) return@handle exchange.reply(503)
        val digest = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
        val etag = "\"" + digest.take(8).joinToString("") { "%02x".format(it) } + "\""
        if (exchange.requestHeaders.getFirst("If-None-Match") == etag) {
            exchange.reply(304, ByteArray(0), "ETag" to etag)
        } else {
            exchange.reply(200, text.toByteArray(), "ETag" to etag, "Content-Type" to "application/json")
        }
    }
}
