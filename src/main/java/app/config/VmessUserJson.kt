package app.config

import O2.JsonDsl
import l3.JsonArrayBuilder
import l3.JsonObjectBuilder

/**
 * Appends exactly one user object carrying id, alterId and security to the given array.
 */
internal class VmessUserJson(
    val alterId: Int,
    val id: String,
    val security: String,
) : Function1<JsonArrayBuilder, Unit> {
    /**
     * Single user of a VMess server entry.
     */
    public override operator fun invoke(p1: JsonArrayBuilder) {
        val user = JsonObjectBuilder()
        JsonDsl.putString(user, "id", id)
        JsonDsl.putInt(user, "alterId", alterId)
        JsonDsl.putString(user, "security", security)
        p1.add(user.build())
    }}
