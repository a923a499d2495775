/*
 * Decoded poll reply; status decides which result pollPairing returns.
 */
package pairing

import kotlinx.serialization.Serializable

@Serializable
internal data class PollResponse(
        val status: String? = null,
        val expiresIn: Long? = null,
        val subscriptionUrl: String? = null,
)
