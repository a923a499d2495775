/*
 * Adapts a stored config for running. The text is parsed, a single SOCKS inbound is built from
 * port, and the result is serialized with that inbound list in place of whatever inbounds the
 * config had.
 */
package app.config

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * The stored config of [ProxyConfigBuilder.buildConfig] as the core runs it: its inbounds become the
 * local SOCKS inbound on 127.0.0.1:[port], with UDP and routing-only sniffing. Text that is not a JSON
 * object throws IllegalArgumentException.
 */
fun buildXrayConfig(port: Int, configText: String): String {
    val config = Json.parseToJsonElement(configText).jsonObject
    val inbounds = buildJsonArray {
        addJsonObject {
            put("tag", "socks-in")
            put("protocol", "socks")
            // Listens on loopback only.
            put("listen", "127.0.0.1")
            put("port", port)
            putJsonObject("settings") { put("udp", true) }
            putJsonObject("sniffing") {
                put("enabled", true)
                putJsonArray("destOverride") { add("http"); add("tls"); add("quic") }
                put("routeOnly", true)
            }
        }
    }
    // Map plus replaces the value under "inbounds" and keeps every other key, so a config with two
    // inbounds comes out with only socks-in.
    return JsonObject(config + ("inbounds" to inbounds)).toString()
}
