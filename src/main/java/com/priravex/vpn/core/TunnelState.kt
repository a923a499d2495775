/*
 * Models the tunnel lifecycle as a sealed set, so a when over it must cover every status; only
 * Connected and Failed carry data.
 */
package com.priravex.vpn.core

/** The VPN state the screens show: the tunnel's status with the server it is connected to. */
sealed interface TunnelState {
    data object Disconnected : TunnelState
    data object Connecting : TunnelState
    data class Connected(val serverId: String, val sinceEpochMs: Long) : TunnelState
    data object Disconnecting : TunnelState
    data class Failed(val reasonKey: String) : TunnelState
}
