/*
 * Adds exactly one user object, holding id, alterId and security, to the given array each time it
 * runs. VmessServerJson uses it as the builder for its "users" array.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.config

import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

internal class VmessUserJson(
    val alterId: Int,
    val id: String,
    val security: String,
) : Function1<JsonArrayBuilder, Unit> {
    /**
     * Single user of a VMess server entry.
     */
    public override operator fun invoke(users: JsonArrayBuilder) {
        val user = JsonObjectBuilder()
        user.put("id", id)
        user.put("alterId", alterId)
        user.put("security", security)
        users.add(user.build())
    }}
