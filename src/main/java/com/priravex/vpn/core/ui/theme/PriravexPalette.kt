/*
 * Holds one set of color roles per theme: both palettes fill the same fields, so UI code can read
 * a role such as ink or card without checking the mode. Yellow and onYellow are shared by both
 * palettes, and each divider is that palette's ink at 15% alpha.
 */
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

/**
 * Ink and shadow are the same color here. The divider is that color at 0.15 alpha, which gives a
 * faint line.
 */
val lightPalette = PriravexPalette(
    isDark = false,
    background = PriravexColors.Cream,
    card = PriravexColors.CardBg,
    surface = PriravexColors.Surface,
    ink = PriravexColors.Dark,
    muted = PriravexColors.Muted,
    shadow = PriravexColors.Dark,
    yellow = PriravexColors.Yellow,
    onYellow = PriravexColors.Dark,
    connected = PriravexColors.connected,
    destructive = PriravexColors.Destructive,
    onDestructive = Color.White,
    divider = PriravexColors.Dark.copy(alpha = 0.15f),
)

/**
 * The dark palette swaps ink to Cream and uses its own literal colors for the surfaces and status
 * roles. onYellow stays Dark, so text on yellow keeps the same contrast in both modes.
 */
val darkPalette = PriravexPalette(
    isDark = true,
    background = Color(0xFF161616),
    card = Color(0xFF222222),
    surface = Color(0xFF2E2E2E),
    ink = PriravexColors.Cream,
    muted = Color(0xFFA9A393),
    shadow = Color.Black,
    yellow = PriravexColors.Yellow,
    onYellow = PriravexColors.Dark,
    connected = Color(0xFF4CC38A),
    destructive = Color(0xFFFF5A5F),
    onDestructive = Color.White,
    divider = PriravexColors.Cream.copy(alpha = 0.15f),
)
