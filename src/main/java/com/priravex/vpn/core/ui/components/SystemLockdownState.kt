package com.priravex.vpn.core.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState

import app.tunnel.VpnFlows

/**
 * Returns lockdownEnabledView as composable state.
 */
@Composable
fun rememberSystemLockdown(): State<Boolean> = VpnFlows.lockdownEnabledView.collectAsState()
