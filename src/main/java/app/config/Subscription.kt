/*
 * Immutable snapshot of a subscription: status, servers, optional message and user info, and last
 * update in epoch milliseconds.
 */
package app.config

import kotlinx.serialization.Serializable

@Serializable(with = SubscriptionSerializer::class)
data class Subscription(
    val status: SubscriptionStatus,
    val servers: List<Server>,
    val message: String?,
    val lastUpdatedEpochMs: Long,
    val userInfo: UserInfo?
) {
    companion object {
        /**
         * Placeholder with unknown status, no servers, nulls and a zero timestamp.
         */
        val EMPTY = Subscription(SubscriptionStatus.unknown, emptyList(), null, 0L, null)
    }
}
