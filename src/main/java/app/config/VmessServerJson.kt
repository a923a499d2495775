/*
 * Writes one VMess server object with address and port, plus a "users" array filled by
 * VmessUserJson. That array holds exactly one user built from the same id, alterId and security.
 */
package app.config

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

internal class VmessServerJson(
    val address: String,
    val port: Int,
    val id: String,
    val alterId: Int,
    val security: String,
) : Function1<JsonObjectBuilder, Unit> {
    /**
     * Single VMess server object.
     */
    public override operator fun invoke(p1: JsonObjectBuilder) {
        p1.put("address", address)
        p1.put("port", port)
        p1.putJsonArray(
            "users",
            VmessUserJson(alterId, id, security),
        )
    }}
