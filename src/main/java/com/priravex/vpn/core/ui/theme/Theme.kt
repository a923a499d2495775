/*
 * Provides the app theme: PriravexTheme picks a light or dark palette and builds a Material colour
 * scheme from it. It publishes both, so content reads palette colours through
 * PriravexTheme.palette and Material colours through MaterialTheme. The two Modifier extensions
 * read that palette: brutalistCard draws a stamped card with an offset shadow, and pressable adds
 * clicks with a scale animation driven by its own interaction source. Outside PriravexTheme, the
 * static local falls back to lightPalette.
 */
package com.priravex.vpn.core.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Without a provider this resolves to lightPalette. Because it is static, a new palette recomposes
 * the whole subtree.
 */
val LocalPriravexPalette = staticCompositionLocalOf { lightPalette }

/** The palette of the nearest [PriravexTheme], read as `PriravexTheme.palette`. */
object PriravexTheme {
    /**
     * The read-only composable getter can be called only during composition and reads the nearest
     * provided palette.
     */
    val palette: PriravexPalette
        @Composable @ReadOnlyComposable get() = LocalPriravexPalette.current
}

/**
 * Only these styles are replaced with TextStyle.Default; all others keep Material's defaults.
 */
private val PriravexTypography = Typography(
    displayLarge = TextStyle.Default,
    displayMedium = TextStyle.Default,
    headlineLarge = TextStyle.Default,
    headlineMedium = TextStyle.Default,
    headlineSmall = TextStyle.Default,
    bodyLarge = TextStyle.Default,
    bodyMedium = TextStyle.Default,
    labelLarge = TextStyle.Default,
    labelMedium = TextStyle.Default,
)

/** Ease-out curve for press feedback. */
val PressEase = androidx.compose.animation.core.CubicBezierEasing(0.23f, 1f, 0.32f, 1f)

/**
 * darkTheme defaults to system night mode: the uiMode night bits are compared with
 * UI_MODE_NIGHT_YES, so an undefined night mode counts as light.
 */
@Composable
fun PriravexTheme(
    darkTheme: Boolean = (LocalConfiguration.current.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
        android.content.res.Configuration.UI_MODE_NIGHT_YES,
    content: @Composable () -> Unit,
) {
    // The palette and the scheme switch on the same flag, so palette colours and Material colours
    // always come from one mode.
    val palette = if (darkTheme) darkPalette else lightPalette
    // Both branches map the same palette roles; only the base function differs, and it sets the
    // defaults for roles not passed, such as tertiary.
    val scheme: ColorScheme = if (darkTheme) {
        darkColorScheme(
            primary = palette.yellow,
            onPrimary = palette.onYellow,
            secondary = palette.ink,
            onSecondary = palette.background,
            background = palette.background,
            onBackground = palette.ink,
            surface = palette.surface,
            onSurface = palette.ink,
            error = palette.destructive,
        )
    } else {
        lightColorScheme(
            primary = palette.yellow,
            onPrimary = palette.onYellow,
            secondary = palette.ink,
            onSecondary = palette.background,
            background = palette.background,
            onBackground = palette.ink,
            surface = palette.surface,
            onSurface = palette.ink,
            error = palette.destructive,
        )
    }
    // The palette is provided outside MaterialTheme, so content can read both.
    CompositionLocalProvider(LocalPriravexPalette provides palette) {
        MaterialTheme(
            colorScheme = scheme,
            typography = PriravexTypography,
            content = content,
        )
    }
}

/** Solid-shadow "stamped" card — the signature brutalist surface. */
fun Modifier.brutalistCard(
    cornerRadius: Int = 12,
    borderColor: Color = Color.Unspecified,
    fillColor: Color = Color.Unspecified,
    shadowOffset: Int = 4,
    padding: Dp = 16.dp,
    borderWidth: Dp = 2.5.dp,
): Modifier = composed {
    // Read inside composed, so each use resolves the palette from the theme around its own call
    // site.
    val palette = PriravexTheme.palette
    // Color.Unspecified means "use the theme": border falls back to ink and fill to card from the
    // current palette.
    val border = if (borderColor == Color.Unspecified) palette.ink else borderColor
    val fill = if (fillColor == Color.Unspecified) palette.card else fillColor
    // One shape is shared by clip, background and border, so all three keep the same corner
    // radius.
    val shadowShape = RoundedCornerShape(cornerRadius.dp)

    // Padding comes last in the chain, so it insets the content inside the border instead of
    // shrinking the card or its shadow.
    this
        .drawBehind {
            // The shadow is drawn before clip, so it can spill outside the card's bounds. It is
            // the card's size, shifted down and right by shadowOffset; at the default 4 dp and a
            // density of 2.0 that is 8 px.
            val offsetPx = shadowOffset.dp.toPx()
            // The corner radius is converted with the same density as the offset, so the shadow's
            // corners match the card shape.
            val cornerPx = cornerRadius.dp.toPx()
            drawRoundRect(
                color = palette.shadow,
                topLeft = Offset(offsetPx, offsetPx),
                size = size,
                cornerRadius = CornerRadius(cornerPx, cornerPx),
            )
        }
        .clip(shadowShape)
        .background(fill, shadowShape)
        .border(borderWidth, border, shadowShape)
        .padding(padding)
}

/** Tactile press: scales content to 0.97 while pressed. */
fun Modifier.pressable(
    enabled: Boolean = true,
    role: Role = Role.Button,
    onClick: () -> Unit,
): Modifier = composed {
    // Remembered per composed instance, so the collector and clickable share one source across
    // recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed = remember { mutableStateOf(false) }

    // Mirror the press state of the interaction source
    LaunchedEffect(interactionSource) {
        // Only Press, Release and Cancel change the flag. Any other interaction leaves it as it
        // is.
        interactionSource.interactions.collect { interaction ->
            when (interaction) {
                is PressInteraction.Press -> pressed.value = true
                is PressInteraction.Release -> pressed.value = false
                is PressInteraction.Cancel -> pressed.value = false
            }
        }
    }

    // A disabled element always targets 1f. Pressing shrinks it over 100 ms and releasing restores
    // it over 160 ms.
    val scale by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (pressed.value && enabled) 0.97f else 1f,
        animationSpec = androidx.compose.animation.core.tween(
            durationMillis = if (pressed.value) 100 else 160,
            easing = PressEase,
        ),
        label = "press",
    )

    // The scale is applied before clickable, so the whole element, including its clickable
    // content, shrinks while pressed.
    val scaled = this.scale(scale)

    // indication is null, so the scale is the only visual press feedback. The shared
    // interactionSource feeds the collector above.
    scaled.clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        role = role,
        onClick = onClick,
    )
}
