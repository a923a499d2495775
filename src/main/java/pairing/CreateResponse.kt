/*
 * Decoded create reply; every field may be absent and then stays null.
 */
package pairing

import kotlinx.serialization.Serializable

@Serializable
internal data class CreateResponse(
        val code: String? = null,
        val pollToken: String? = null,
        val expiresIn: Long? = null,
        val interval: Long? = null,
)
