package com.priravex.vpn.core

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.flow.StateFlow

interface VpnController {
    /** Default implementation of applySettings: reconnects when connected. */
    fun applySettings() = reconnectIfConnected()

    /** Current VPN state. */
    val state: StateFlow<TunnelState>

    fun connect()
    fun disconnect()
    fun permissionIntent(context: Context): Intent?
}
