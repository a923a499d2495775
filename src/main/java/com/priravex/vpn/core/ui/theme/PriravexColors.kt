/*
 * Holds fixed ARGB colours in a singleton; the lower-case getters return the same values under
 * separate JVM names.
 */
package com.priravex.vpn.core.ui.theme

import androidx.compose.ui.graphics.Color

/** The brand tones of the TV screens; the lower-case names are the same colours. */
object PriravexColors {
    val Cream = Color(0xFFF4EEDC)
    val Dark = Color(0xFF1A1A1A)
    val Yellow = Color(0xFFFFD23F)
    val Destructive = Color(0xFFD62828)
    val Surface = Color(0xFFE4DDC8)
    val CardBg = Color(0xFFFFFBF0)
    val Muted = Color(0xFF6B6659)
    val connected = Color(0xFF2E8B57)

    /**
     * The JvmName is needed because dark would otherwise compile to getDark, clashing with Dark's
     * getter on the JVM; the same holds for the other four.
     */
    @get:JvmName("getDarkColor") val dark get() = Dark
    @get:JvmName("getYellowColor") val yellow get() = Yellow
    @get:JvmName("getDestructiveColor") val destructive get() = Destructive
    @get:JvmName("getSurfaceColor") val surface get() = Surface
    @get:JvmName("getMutedColor") val muted get() = Muted
}
