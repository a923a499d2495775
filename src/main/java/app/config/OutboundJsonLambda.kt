package app.config

import O2.JsonDsl
import l3.JsonArray
import l3.JsonArrayBuilder
import l3.JsonObjectBuilder

/**
 * Mode 0 writes a server with the uuid as password, mode 1 a server holding one user, other modes
 * that user.
 */
internal class OutboundJsonLambda : Function1<JsonObjectBuilder, Unit> {
    private final val mode: Int

    private final val server: ParsedProxyUri

    public constructor(server: ParsedProxyUri, mode: Int) {
        this.mode = mode
        this.server = server
    }

    public override operator fun invoke(p1: JsonObjectBuilder) {
        when (mode) {0 -> {
            JsonDsl.putString(p1, "address", server.address)
            JsonDsl.putInt(p1, "port", server.port)
            JsonDsl.putString(p1, "password", server.uuid)
            Unit
        }
        1 -> {
            JsonDsl.putString(p1, "address", server.address)
            JsonDsl.putInt(p1, "port", server.port)
            val value = JsonArrayBuilder()
            JsonDsl.addJsonObject(value, OutboundJsonLambda(server, 2))
            p1.put("users", JsonArray(value.content))
            Unit
        }
        else -> {
            JsonDsl.putString(p1, "id", server.uuid)
            val params = server.params
            // A missing encryption parameter is written as "none".
            val value = params["encryption"] as String?
            JsonDsl.putString(p1, "encryption", value ?: "none")
            val flow = params["flow"] as String?
            if (flow != null && flow.length > 0) {
                JsonDsl.putString(p1, "flow", flow)
            }
            Unit
        }
        }
    }
}
