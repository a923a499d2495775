/*
 * Checks the config that ProxyConfigBuilder.buildConfig produces. It parses the config and follows
 * routing decisions through its rules, as route does, instead of comparing text. build fixes the
 * advanced settings, the smart rule lists and the extra domain example.org, so each test varies
 * only the mode, the link and the protocol. The outbound tests read each protocol's proxy settings
 * and stream settings. The last test checks that buildXrayConfig adds one local SOCKS inbound and
 * leaves the rest of the config as stored.
 */
package app.config

import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test

class ProxyConfigBuilderTest {
    /**
     * The DNS string has a space after its comma, yet the first test expects two clean
     * DNS-over-HTTPS URLs, so the builder must split and trim it. The 8, 100-200 and 10-20 here
     * come back as mux concurrency and as fragment length and interval once mux and fragment are
     * turned on.
     */
    private val advanced = AdvancedSettings("info", "1.1.1.1, 8.8.8.8", false, 8, false, "100-200", "10-20")
    private val smartRules = RoutingRules(listOf("domain:ru"), listOf("5.6.7.0/24"), listOf("domain:blocked.example"))

    /**
     * The Server has an empty host and port 0, so any address and port seen in an outbound must
     * come from the link.
     */
    private fun server(link: String, proto: Proto) = Server("S", "", 0, proto, link)

    /**
     * The builder's config string is parsed back into JSON. example.org is passed as the last
     * argument, and the first test expects it to go direct in every mode.
     */
    private fun build(
        mode: RoutingMode,
        link: String = "vless://uuid@nl.example:443?type=tcp&security=tls&sni=nl.example#NL",
        proto: Proto = Proto.vless,
        settings: AdvancedSettings = advanced,
    ): JsonObject = Json.parseToJsonElement(
        ProxyConfigBuilder.buildConfig(server(link, proto), mode, settings, smartRules, listOf("example.org")).config,
    ).jsonObject

    private fun JsonObject.obj(key: String) = getValue(key).jsonObject
    private fun JsonObject.str(key: String) = getValue(key).jsonPrimitive.content
    /**
     * single makes the test fail if no outbound has the tag, or if more than one does.
     */
    private fun JsonObject.outbound(tag: String) = getValue("outbounds").jsonArray.map { it.jsonObject }.single { it.str("tag") == tag }

    /** The outbound that Xray's router picks for a connection to [target], a domain or an IPv4 address. */
    private fun JsonObject.route(target: String): String {
        // Only digits and dots make an IP, so a target such as 10.example is treated as a domain.
        val isIp = target.all { it.isDigit() || it == '.' }
        fun ipv4(s: String) = s.split('.').fold(0L) { a, b -> a * 256 + b.toLong() }
        fun inCidr(cidr: String): Boolean {
            // IPv6 ranges never match, since every target traced here is IPv4.
            if (':' in cidr) return false
            val bits = cidr.substringAfter('/').toInt()
            // For /24 the mask is 0xFFFFFF00, which is 0xFFFFFFFF shifted left by 8 and then cut
            // back to 32 bits. For /0 the mask is 0, which matches every address.
            val mask = (0xFFFFFFFFL shl (32 - bits)) and 0xFFFFFFFFL
            return ipv4(target) and mask == ipv4(cidr.substringBefore('/')) and mask
        }
        fun domainMatch(rule: String) = when {
            // domain:ru matches ru itself and any name ending in .ru, such as shop.ru, but not
            // shopru.
            rule.startsWith("domain:") -> rule.removePrefix("domain:").let { target == it || target.endsWith(".$it") }
            // A full: rule needs the exact name; any other rule is matched as a substring of the
            // target.
            rule.startsWith("full:") -> target == rule.removePrefix("full:")
            else -> rule in target
        }
        // Xray splits a string on commas but takes each array element whole.
        fun values(v: Any) = if (v is JsonArray) v.map { it.jsonPrimitive.content } else (v as JsonPrimitive).content.split(',')
        // The first rule whose keys all match wins. A port rule matches only when it covers the
        // whole range 0-65535, a network rule only when it lists tcp, and a key this helper does
        // not know makes the rule fail to match.
        val rule = obj("routing").getValue("rules").jsonArray.map { it.jsonObject }.firstOrNull { rule ->
            rule.all { (key, value) ->
                when (key) {
                    "type", "outboundTag" -> true
                    "domain" -> !isIp && values(value).any(::domainMatch)
                    "ip" -> isIp && values(value).any(::inCidr)
                    "network" -> "tcp" in values(value)
                    "port" -> values(value) == listOf("0-65535")
                    else -> false
                }
            }
        }
        // When no rule matches, the router falls back to the first outbound, so that outbound's
        // tag is the result.
        val tag = rule?.str("outboundTag") ?: getValue("outbounds").jsonArray[0].jsonObject.str("tag")
        // Looking up the tag makes the test fail if a rule names an outbound that the config does
        // not have.
        outbound(tag)
        return tag
    }

    @Test
    fun eachRoutingModeRoutesAsTheSettingsSay() {
        // In direct mode every kind of target goes direct, a public domain included.
        val direct = build(RoutingMode.direct)
        assertEquals(listOf("direct", "direct", "direct"), listOf("news.example", "10.1.2.3", "example.org").map { direct.route(it) })
        val proxy = build(RoutingMode.proxy)
        assertEquals(listOf("proxy", "direct", "direct"), listOf("news.example", "192.168.0.2", "example.org").map { proxy.route(it) })
        val smart = build(RoutingMode.smart)
        assertEquals(
            listOf("direct", "direct", "proxy", "proxy", "direct", "direct"),
            listOf("shop.ru", "5.6.7.8", "blocked.example", "news.example", "10.0.0.1", "example.org").map { smart.route(it) },
        )
        // The address and port come from the default vless link, because the Server entry gives
        // neither.
        val vnext = smart.outbound("proxy").obj("settings").getValue("vnext").jsonArray[0].jsonObject
        assertEquals("nl.example" to 443, vnext.str("address") to vnext.getValue("port").jsonPrimitive.int)
        assertEquals(listOf("https://1.1.1.1/dns-query", "https://8.8.8.8/dns-query"), smart.obj("dns").getValue("servers").jsonArray.map { it.jsonPrimitive.content })
    }

    @Test
    fun outboundFollowsTheLinkAndTheAdvancedSettings() {
        // A vmess link carries base64 JSON. Its port is a string, and net ws with host and path
        // has to turn into wsSettings with a Host header.
        val vmessJson = """{"add":"de.example","port":"8080","id":"uuid-2","net":"ws","tls":"tls","host":"cdn.example","path":"/v"}"""
        val vmess = build(RoutingMode.smart, "vmess://" + Base64.getEncoder().encodeToString(vmessJson.toByteArray()), Proto.vmess)
            .outbound("proxy")
        val stream = vmess.obj("streamSettings")
        assertEquals(listOf("ws", "tls", "cdn.example", "/v"), listOf(stream.str("network"), stream.str("security"), stream.obj("wsSettings").obj("headers").str("Host"), stream.obj("wsSettings").str("path")))

        // With mux and fragment on, the proxy must dial through a separate outbound tagged
        // fragment.
        val fragmented = advanced.copy(muxEnabled = true, fragmentEnabled = true)
        // The trojan link says type=ws but gives no security, and the expected stream security is
        // still tls.
        val trojan = build(RoutingMode.smart, "trojan://secret@fi.example:8443/?type=ws#FI", Proto.trojan, fragmented)
        val proxy = trojan.outbound("proxy")
        val target = proxy.obj("settings").getValue("servers").jsonArray[0].jsonObject
        assertEquals(listOf("fi.example", "8443", "secret"), listOf(target.str("address"), target.str("port"), target.str("password")))
        assertEquals("tls", proxy.obj("streamSettings").str("security"))
        assertEquals("8", proxy.obj("mux").str("concurrency"))
        assertEquals("fragment", proxy.obj("streamSettings").obj("sockopt").str("dialerProxy"))
        val fragment = trojan.outbound("fragment").obj("settings").obj("fragment")
        assertEquals(listOf("tlshello", "100-200", "10-20"), listOf(fragment.str("packets"), fragment.str("length"), fragment.str("interval")))

        // The shadowsocks server takes its method and password from the link's base64 user part,
        // and its outbound must have no streamSettings.
        val ss = build(RoutingMode.smart, "ss://YWVzLTEyOC1nY206cHc=@se.example:8388/?plugin=x#SE", Proto.shadowsocks).outbound("proxy")
        val ssServer = ss.obj("settings").getValue("servers").jsonArray[0].jsonObject
        assertEquals(listOf("se.example", "8388", "aes-128-gcm", "pw"), listOf("address", "port", "method", "password").map { ssServer.str(it) })
        assertFalse("streamSettings" in ss)
    }

    @Test
    fun unusableServersThrowConfigException() {
        // A protocol the builder cannot express, and a vmess link whose payload is not base64,
        // both raise ConfigException instead of producing a config.
        assertThrows(ConfigException::class.java) { build(RoutingMode.smart, "wireguard://k@wg.example:51820", Proto.wireguard) }
        assertThrows(ConfigException::class.java) { build(RoutingMode.smart, "vmess://%%%", Proto.vmess) }
    }

    @Test
    fun xrayConfigGetsTheLocalSocksInbound() {
        val stored = build(RoutingMode.proxy)
        // The stored config is wrapped for a run on local port 8500.
        val running = Json.parseToJsonElement(buildXrayConfig(8500, stored.toString())).jsonObject
        val inbound = running.getValue("inbounds").jsonArray.single().jsonObject
        assertEquals(listOf("socks", "127.0.0.1", "8500"), listOf(inbound.str("protocol"), inbound.str("listen"), inbound.str("port")))
        // Removing inbounds from both sides shows that this key is the only one the running config
        // changes.
        assertEquals(stored - "inbounds", running - "inbounds")
        // Input that is not a JSON object is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { buildXrayConfig(8500, "[]") }
    }
}
