package com.priravex.vpn.core

/** Reconnects if currently connected; no-op otherwise. */
fun VpnController.reconnectIfConnected() {
    // Any state other than Connected is left untouched.
    if (state.value is TunnelState.Connected) connect()
}
