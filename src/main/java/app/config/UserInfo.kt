/*
 * Account details for a subscription: remaining days, traffic used and limit as text, optional
 * expiry, username and status.
 */
package app.config

import kotlinx.serialization.Serializable

@Serializable(with = UserInfoSerializer::class)
data class UserInfo(
    val daysLeft: Int,
    val trafficUsed: String,
    val trafficLimit: String,
    val expiresAt: String?,
    val username: String?,
    val userStatus: String?
)
