package app.config

import O2.JsonDsl
import l3.JsonObjectBuilder

/**
 * Writes one VMess server object with address, port and a users array holding exactly one user.
 */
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
        JsonDsl.putString(p1, "address", address)
        JsonDsl.putInt(p1, "port", port)
        JsonDsl.putJsonArray(
            p1,
            "users",
            VmessUserJson(alterId, id, security),
        )
    }}
