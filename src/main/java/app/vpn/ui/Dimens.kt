/*
 * Shared size constants for the TV layout: dp values for spacing and icons, sp for text so it
 * follows the font scale, and separate overlay paddings for onboarding.
 */
package app.vpn.ui

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Layout sizes of the TV screens.
 */
object Dimens {
    val logoSize = 58.dp
    val iconSize = 32.dp
    val smallGap = 7.dp
    val padding = 16.dp
    val screenPaddingHorizontal = 48.dp
    val screenPaddingVertical = 32.dp
    val contentPaddingHorizontal = 24.dp
    val textSmall = 16.sp
}

object OnboardingDimens {
    val overlayHorizontalPadding = 48.dp
    val overlayVerticalPadding = 32.dp
}
