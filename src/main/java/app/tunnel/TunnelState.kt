/*
 * Declares the tunnel's status values and the notification kinds the service picks from them; the
 * three states carry no data, so each is a single object.
 */
package app.tunnel

/** The tunnel's own status, published by the service into [VpnFlows.connectionState]. */
sealed interface TunnelState

data object Connecting : TunnelState

data object Disconnected : TunnelState

data object Disconnecting : TunnelState

/** The notification a [TunnelState] calls for; the service's collector switches on the order. */
enum class TunnelNotice { CONNECTED, CONNECTING, BLOCKED, SHUTDOWN, UNCHANGED }
