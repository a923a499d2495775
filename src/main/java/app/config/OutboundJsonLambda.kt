/*
 * Fills a JSON object for one outbound server from a ParsedProxyUri, with the layout chosen by
 * mode. Mode 0 writes address and port, with the uuid as "password". Mode 1 writes address and
 * port, then a "users" array holding exactly one object, built by a second instance in mode 2 over
 * the same server. Every other mode writes the user fields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.config

import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.put

internal class OutboundJsonLambda : Function1<JsonObjectBuilder, Unit> {
    private final val mode: Int

    private final val server: ParsedProxyUri

    public constructor(server: ParsedProxyUri, mode: Int) {
        this.mode = mode
        this.server = server
    }

    public override operator fun invoke(builder: JsonObjectBuilder) {
        when (mode) {0 -> {
            builder.put("address", server.address)
            builder.put("port", server.port)
            builder.put("password", server.uuid)
            Unit
        }
        1 -> {
            builder.put("address", server.address)
            builder.put("port", server.port)
            val value = JsonArrayBuilder()
            // The nested instance shares this server, so the user entry always matches the outer
            // address and port.
            value.addJsonObject(OutboundJsonLambda(server, 2))
            builder.put("users", value.build())
            Unit
        }
        else -> {
            builder.put("id", server.uuid)
            val params = server.params
            // A missing "encryption" key yields null and falls back to "none".
            val value = params["encryption"] as String?
            builder.put("encryption", value ?: "none")
            val flow = params["flow"] as String?
            if (flow != null && flow.length > 0) {
                builder.put("flow", flow)
            }
            Unit
        }
        }
    }
}
