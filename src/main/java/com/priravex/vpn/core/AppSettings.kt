/*
 * Holds the user's routing, kill switch, advanced, direct site and per-app bypass choices as an
 * immutable record defaulting to smart routing, toggles off and empty lists.
 */
package com.priravex.vpn.core

import app.config.AdvancedSettings
import app.config.RoutingMode

public data class AppSettings(
    val routingMode: RoutingMode = RoutingMode.smart,
    val killSwitch: Boolean = false,
    val advanced: AdvancedSettings = AdvancedSettings("info", "1.1.1.1, 8.8.8.8", false, 8, false, "100-200", "10-20"),
    val directSites: List<String> = emptyList(),
    val autoServer: Boolean = false,
    val bypassApps: List<String> = emptyList(),
    val bypassRuPreset: Boolean = false,
)
