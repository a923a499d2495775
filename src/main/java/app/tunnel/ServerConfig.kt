/*
 * Holds one session's settings and converts them to JSON and back: encode writes the four fields
 * under fixed keys, and parseConfig passes a possibly null JSON string on to
 * TunnelConfigParser.parseConfig.
 */
package app.tunnel

import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/** What the service needs to start a session: the server, the kill switch and the apps kept out of the tunnel. */
data class ServerConfig(val id: String, val name: String, val killSwitch: Boolean, val bypass: List<String>) {
    /** The JSON that [TunnelConfigParser.parseConfig] reads back. */
    fun encode(): String = buildJsonObject {
        put("serverId", id)
        put("serverName", name)
        put("killSwitch", killSwitch)
        // An empty bypass list still writes an empty array.
        putJsonArray("bypassPackages") { bypass.forEach { add(it) } }
    }.toString()

    companion object {
        fun parseConfig(json: String?): ServerConfig? = TunnelConfigParser.parseConfig(json)
    }
}
