/*
 * Checks that ServerListParser.parseShareLinks takes the usable servers from a subscription body
 * given as plain text, MIME-wrapped base64 or URL-safe unpadded base64. It also checks that a
 * stored Subscription survives a JSON round trip. The body mixes four good links with lines the
 * parser must drop.
 */
package app.config

import java.util.Base64
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ServerListParserTest {
    private fun base64(text: String) = Base64.getEncoder().encodeToString(text.toByteArray())

    private val vless = "vless://uuid-1@nl.example:443?type=tcp&security=reality#NL%20One"
    private val vmess = "vmess://" + base64("""{"v":"2","add":"de.example","port":"8080","id":"uuid-2","net":"ws"}""") + "#DE"
    private val trojan = "trojan://secret@fi.example:8443/?type=ws&security=tls#FI"
    private val ss = "ss://" + base64("aes-128-gcm:pw") + "@se.example:8388/?plugin=obfs-local#SE"
    /**
     * Lines are joined with CRLF. The parser must drop the lines after the four good ones: an ss
     * link with nohost inside its encoded part, a localhost address, a name announcing expiry, an
     * unsupported scheme, and a vmess payload that is not base64.
     */
    private val body = listOf(
        vless, vmess, trojan, ss,
        "ss://" + base64("aes-128-gcm:pw@nohost") + "#Legacy",
        "vless://uuid@localhost:443#Local",
        "vless://uuid@ok.example:443#Expired, renew now",
        "hysteria2://x@hy.example:443#Other",
        "vmess://not-base64#Broken",
    ).joinToString("\r\n")

    /**
     * Each name comes from the link's fragment, URL-decoded for NL One; for vmess it also comes
     * from the fragment, since that JSON has no name. Each full link is kept whole as the last
     * field.
     */
    private val expected = listOf(
        Server("NL One", "nl.example", 443, Proto.vless, vless),
        Server("DE", "de.example", 8080, Proto.vmess, vmess),
        Server("FI", "fi.example", 8443, Proto.trojan, trojan),
        Server("SE", "se.example", 8388, Proto.shadowsocks, ss),
    )

    @Test
    fun subscriptionBodyPlainOrBase64GivesItsServers() {
        // first is the server list; the second part of the pair is not checked here.
        assertEquals(expected, ServerListParser.parseShareLinks(body).first)
        val wrapped = Base64.getMimeEncoder().encodeToString(body.toByteArray())
        assertEquals(expected, ServerListParser.parseShareLinks(wrapped).first)
        val urlSafeUnpadded = Base64.getUrlEncoder().withoutPadding().encodeToString(body.toByteArray())
        assertEquals(expected, ServerListParser.parseShareLinks(urlSafeUnpadded).first)
    }

    @Test
    fun storedSubscriptionRoundTripsAndNeedsEveryServerKey() {
        val subscription = Subscription(SubscriptionStatus.active, expected, null, 1_700_000_000_000, null)
        val text = Json.encodeToString(Subscription.serializer(), subscription)
        assertEquals(subscription, Json.decodeFromString(Subscription.serializer(), text))
        // Removing just one server key makes decoding fail, so proto has no default value.
        val noProto = text.replaceFirst("\"proto\":\"vless\",", "")
        assertThrows(SerializationException::class.java) { Json.decodeFromString(Subscription.serializer(), noProto) }
    }
}
