package com.priravex.vpn.core.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Brutalist design tokens.
 */
data class PriravexPalette(
    val isDark: Boolean,
    val background: Color,
    val card: Color,
    val surface: Color,
    val ink: Color,
    val muted: Color,
    val shadow: Color,
    val yellow: Color,
    val onYellow: Color,
    val connected: Color,
    val destructive: Color,
    val onDestructive: Color,
    val divider: Color,
)
