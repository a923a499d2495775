/*
 * Lists server protocols, subscription states and routing modes. The SerialName values fix the
 * serialized enum names, so stored data survives renaming a Kotlin enum class but not renaming a
 * constant.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Protocol of a server's share link; stored by name. */
@Serializable
@SerialName("com.priravex.vpn.shared.Server.Proto")
enum class Proto { vless, vmess, trojan, shadowsocks, wireguard }

/** State of a subscription as the panel reports it; stored by name. */
@Serializable
@SerialName("com.priravex.vpn.shared.Subscription.Status")
enum class SubscriptionStatus { unknown, active, expired, error }

/** How traffic is routed; [value] is the stored setting. */
enum class RoutingMode(val value: String) {
    smart("smart"),
    proxy("proxy"),
    direct("direct"),
}
