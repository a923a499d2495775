// Stand-in for the pairing service that the TV app's HttpPairingService talks to (TV <-> phone), on
// StubHttps: POST /api/v1/tv/pair, /api/v1/tv/pair/poll and /api/v1/tv/pair/cancel. Codes, poll tokens,
// expiry and rate limits are real and kept in memory; approve() and decline() are the phone's side,
// which answers a code with a subscription link or refuses it.
package stubs

import com.sun.net.httpserver.HttpExchange
import java.security.SecureRandom
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import stubs.StubHttps.reply

class PairingStub(
    /** The server's clock in ms. */
    var clock: () -> Long = System::currentTimeMillis,
) {
    /** Lifetime of a new code, in seconds. */
    @Volatile var ttlSeconds = 600L

    /** The poll interval, in seconds, that new codes advertise and that every poll must keep to. */
    @Volatile var intervalSeconds = 3L

    /** At most this many codes are created in any minute. */
    @Volatile var createsPerMinute = 10

    private class Pairing(val code: String, val expiresAt: Long, var lastPollAt: Long) {
        var subscriptionUrl: String? = null
        var declined = false
    }

    private val byToken = HashMap<String, Pairing>()
    private val creates = ArrayDeque<Long>()
    private val random = SecureRandom()

    /** The phone's answer: the code's TV receives [subscriptionUrl]. False unless the code is live. */
    @Synchronized
    fun approve(code: String, subscriptionUrl: String): Boolean =
        live(code)?.let { it.subscriptionUrl = subscriptionUrl } != null

    @Synchronized
    fun decline(code: String): Boolean = live(code)?.let { it.declined = true } != null

    /** Whether the phone could still answer [code]. */
    @Synchronized
    fun isLive(code: String): Boolean = live(code) != null

    private fun live(code: String): Pairing? =
        byToken.values.find { it.code == code && !it.declined && it.subscriptionUrl == null && clock() < it.expiresAt }

    /** Serves the pairing paths on StubHttps, in place of an earlier stand-in's. */
    fun start() = StubHttps.handle("/api/v1/tv/pair") { exchange ->
        val (status, json, retryAfter) = answer(exchange)
        val headers = listOfNotNull(json?.let { "Content-Type" to "application/json" }, retryAfter?.let { "Retry-After" to "$it" })
        exchange.reply(status, json?.toByteArray() ?: ByteArray(0), *headers.toTypedArray())
    }

    private data class Reply(val status: Int, val json: String?, val retryAfter: Long?)

    @Synchronized
    private fun answer(exchange: HttpExchange): Reply {
        if (exchange.requestMethod != "POST") return reply(405)
        val body = runCatching { Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject }
            .getOrNull() ?: return reply(400)
        val now = clock()
        return when (exchange.requestURI.path) {
            "/api/v1/tv/pair" -> create(body, now)
            "/api/v1/tv/pair/poll" -> poll(body.string("pollToken"), now)
            "/api/v1/tv/pair/cancel" -> reply(if (byToken.remove(body.string("pollToken")) != null) 204 else 422)
            else -> reply(404)
        }
    }

    private fun JsonObject.string(key: String): String? = runCatching { get(key)?.jsonPrimitive?.contentOrNull }.getOrNull()

    private fun create(body: JsonObject, now: Long): Reply {
        if (body.string("platform").isNullOrBlank()) return reply(400)
        while (creates.isNotEmpty() && creates.first() <= now - 60_000) creates.removeFirst()
        if (creates.size >= createsPerMinute) return reply(429, retryAfter = (creates.first() + 60_000 - now + 999) / 1000)
        creates.addLast(now)
        // Crockford base32 (no I, L, O, U), and 32 random bytes in base64url for the token.
        val code = (1..8).map { "0123456789ABCDEFGHJKMNPQRSTVWXYZ"[random.nextInt(32)] }.joinToString("")
        val token = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also(random::nextBytes))
        byToken[token] = Pairing(code, now + ttlSeconds * 1000, now)
        return reply(201, """{"code":"$code","pollToken":"$token","expiresIn":$ttlSeconds,"interval":$intervalSeconds}""")
    }

    private fun poll(token: String?, now: Long): Reply {
        val pairing = byToken[token] ?: return reply(422)
        if (pairing.declined) return reply(422)
        if (now >= pairing.expiresAt) return reply(410)
        // Polled sooner than the interval allows: slow down.
        if (now - pairing.lastPollAt < intervalSeconds * 1000) return reply(429, retryAfter = intervalSeconds)
        pairing.lastPollAt = now
        val url = pairing.subscriptionUrl ?: return reply(200, """{"status":"pending","expiresIn":${(pairing.expiresAt - now) / 1000}}""")
        // The link is handed out once.
        byToken.remove(token)
        return reply(200, """{"status":"paired","subscriptionUrl":"$url"}""")
    }

    private fun reply(code: Int, json: String? = null, retryAfter: Long? = null) = Reply(code, json, retryAfter)
}
