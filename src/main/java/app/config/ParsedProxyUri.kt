/*
 * Holds the pieces of one proxy share URI. OutboundJsonLambda reads its address, port, uuid and
 * params map when writing outbound JSON.
 */
package app.config

import java.util.LinkedHashMap

/**
 * Parsed components of a single proxy share URI.
 */
internal data class ParsedProxyUri(
    public final val uuid: String,
    public final val address: String,
    public final val port: Int,
    public final val params: LinkedHashMap<String, String>,
    public final val fragment: String,
) {
    override fun toString(): String =
        "Parsed(uuid=$uuid, address=$address, port=$port, params=$params, fragment=$fragment)"
}
