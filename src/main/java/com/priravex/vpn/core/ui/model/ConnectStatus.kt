package com.priravex.vpn.core.ui.model

import com.priravex.vpn.core.TunnelState

/** The status shown by the orb, the pill and the connect button. */
enum class ConnectStatus { Disconnected, Connecting, Connected, Disconnecting, Failed }

/** True while an action is in progress. */
fun ConnectStatus.isBusy(): Boolean = this == ConnectStatus.Connecting || this == ConnectStatus.Disconnecting

/** Project the raw machine state onto the button's status. Total and pure. */
fun TunnelState.toConnectStatus(): ConnectStatus = when (this) {
    // There is no else branch, so adding a TunnelState case stops this compiling until it is
    // mapped here. The payloads of Connected and Failed are dropped.
    TunnelState.Disconnected -> ConnectStatus.Disconnected
    TunnelState.Connecting -> ConnectStatus.Connecting
    is TunnelState.Connected -> ConnectStatus.Connected
    TunnelState.Disconnecting -> ConnectStatus.Disconnecting
    is TunnelState.Failed -> ConnectStatus.Failed
}

/**
 * True only when the tunnel failed with the `error.tunnel.blocked` reason,
 * i.e. the kill switch is holding the network blocked.
 */
fun TunnelState.isKillSwitchBlocking(): Boolean =
    this is TunnelState.Failed && reasonKey == "error.tunnel.blocked"
