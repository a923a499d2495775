/*
 * Draws a circular connection-status control in Compose. ConnectOrb stacks a canvas (offset hard
 * shadow, filled face, ink border, tinted wash), a dashed ring that spins while the status is
 * busy, and a centred column holding the glyph, label and optional legend. The status picks an
 * accent colour through accent. That colour is animated and passed to StatusGlyph, so the icon and
 * the wash always share one tint. Every offset and inner size is scaled by the ratio of size to
 * 176 dp, and drawDashRing supplies the ring's drawing.
 */
package com.priravex.vpn.core.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.priravex.vpn.core.ui.model.ConnectStatus
import com.priravex.vpn.core.ui.model.isBusy
import com.priravex.vpn.core.ui.theme.PriravexPalette
import com.priravex.vpn.core.ui.theme.PriravexTheme
import com.priravex.vpn.core.ui.theme.pressable

/**
 * The hero connection status orb. Sized relative to [size] (176 dp by default). While the tunnel
 * is busy (connecting or disconnecting) a yellow dashed ring spins around it.
 */
@Composable
fun ConnectOrb(
    status: ConnectStatus,
    label: String,
    legend: String?,
    modifier: Modifier = Modifier,
    size: Dp = 176.dp,
    onTap: (() -> Unit)? = null,
) {
    val palette = PriravexTheme.palette
    // When status changes, the tint fades to the new accent over 220 ms, so the wash and glyph
    // move together instead of snapping.
    val tint by animateColorAsState(status.accent(palette), tween(220), label = "accent")
    // This is a plain Float ratio. For example, size 132 dp gives 0.75, so the shadow offset
    // becomes 3.75 dp and the glyph 30 dp.
    val scale = size / 176.dp // keep ring/offset/shadow proportional for other sizes
    // The infinite transition exists only while the status is busy. When the status leaves that
    // state it drops out of composition and the angle falls back to 0.
    val ringRotation = if (status.isBusy()) {
        val transition = rememberInfiniteTransition(label = "ring")
        // Turns linearly from 0 to 360 degrees over 2000 ms and restarts, so the ring makes one
        // constant-speed turn every two seconds.
        val rotation by transition.animateFloat(
            initialValue = 0f, targetValue = 360f,
            animationSpec = infiniteRepeatable(tween(durationMillis = 2000, easing = LinearEasing), RepeatMode.Restart),
            label = "ringRotation",
        )
        rotation
    } else {
        0f
    }

    // The box is enlarged by the shadow offset so the down-right shadow is not clipped. Merged
    // semantics expose one node described by label. The press modifier is attached only when onTap
    // is non-null.
    Box(
        modifier = modifier
            .size(size + 5.dp * scale) // room for the shadow offset
            .semantics(mergeDescendants = true) { contentDescription = label }
            .then(if (onTap != null) Modifier.pressable(onClick = onTap) else Modifier),
    ) {
        // Hard shadow (offset down-right, no blur), circle fill, ink border and status wash.
        Canvas(modifier = Modifier.size(size + 5.dp * scale)) {
            val diameterPx = size.toPx()
            val shadowPx = (5.dp * scale).toPx()
            val strokePx = 3.dp.toPx()
            // The shadow has the face's radius with its centre moved right and down by shadowPx.
            // It is drawn first, so the face covers all of it except a bottom-right crescent.
            drawCircle(
                color = palette.shadow,
                radius = diameterPx / 2f,
                center = Offset(shadowPx + diameterPx / 2f, shadowPx + diameterPx / 2f),
            )
            drawCircle(color = palette.background, radius = diameterPx / 2f, center = Offset(diameterPx / 2f, diameterPx / 2f))
            // The radius is inset by half the 3 dp stroke width, so the border lies inside the
            // face edge instead of straddling it.
            drawCircle(
                color = palette.ink,
                radius = diameterPx / 2f - 1.5.dp.toPx(),
                center = Offset(diameterPx / 2f, diameterPx / 2f),
                style = Stroke(width = strokePx),
            )
            // The wash uses the animated tint at 14% alpha, with a radius a fixed fraction smaller
            // than the face, so it stays inside the border.
            drawCircle(
                color = tint.copy(alpha = 0.14f),
                radius = diameterPx * 0.92045456f / 2f,
                center = Offset(diameterPx / 2f, diameterPx / 2f),
            )
        }

        // This canvas matches the face's size and top-left origin, so rotate spins the ring about
        // the face's centre rather than the enlarged box.
        if (status.isBusy()) {
            Canvas(modifier = Modifier.size(size).rotate(ringRotation)) { drawDashRing(palette) }
        }

        Column(
            modifier = Modifier.size(size),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            StatusGlyph(status = status, color = tint, palette = palette, size = 40.dp * scale)
            Spacer(Modifier.size(6.dp * scale))
            Text(
                text = label.uppercase(),
                modifier = Modifier.padding(horizontal = 18.dp * scale),
                color = palette.ink,
                fontSize = (scale.coerceAtLeast(0.85f) * 12).sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 2,
            )
            // With a null legend no second line or top padding is laid out, so the label alone is
            // centred.
            if (legend != null) {
                Text(
                    text = legend,
                    modifier = Modifier.padding(top = 4.dp),
                    color = palette.muted,
                    fontSize = (scale.coerceAtLeast(0.85f) * 11).sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontFamily.Monospace,
                )
            }
        }
    }
}

/**
 * Chooses one icon, or a pair, per status and centres them in a box of the given size. The small
 * lock or exclaim overlay is tinted with the background colour so it reads as a cut-out in the
 * tinted shield.
 */
@Composable
fun StatusGlyph(
    status: ConnectStatus,
    color: Color,
    palette: PriravexPalette,
    size: Dp,
) {
    Box(modifier = Modifier.size(size), contentAlignment = Alignment.Center) {
        when (status) {
            ConnectStatus.Connected -> {
                PriravexIcon(PriravexIcons.INSTANCE.shield, tint = color, size = size)
                PriravexIcon(PriravexIcons.INSTANCE.lock, tint = palette.background, size = size * 0.42f)
            }
            // Both busy states share the sync icon at 90% size, matching the single yellow accent
            // they get from accent.
            ConnectStatus.Connecting, ConnectStatus.Disconnecting ->
                PriravexIcon(PriravexIcons.INSTANCE.sync, tint = color, size = size * 0.9f)
            ConnectStatus.Disconnected ->
                PriravexIcon(PriravexIcons.INSTANCE.shieldSlash, tint = color, size = size)
            ConnectStatus.Failed -> {
                PriravexIcon(PriravexIcons.INSTANCE.shield, tint = color, size = size)
                PriravexIcon(PriravexIcons.INSTANCE.exclaim, tint = palette.background, size = size * 0.5f)
            }
        }
    }
}

/**
 * The ring diameter is a fixed fraction of the canvas's smaller side, leaving a margin inside the
 * orb. Dashes run 8 dp on and 6 dp off from phase 0, with a 3 dp stroke.
 */
internal fun DrawScope.drawDashRing(palette: PriravexPalette) {
    val ringSize = size.minDimension * 0.8636364f
    val stroke = 3.dp.toPx()
    val dash = 8.dp.toPx()
    val gap = 6.dp.toPx()
    drawCircle(
        color = palette.yellow,
        radius = ringSize / 2f,
        center = center,
        style = Stroke(
            width = stroke,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(dash, gap), 0f),
        ),
    )
}

/**
 * The colour here feeds both the wash and the glyph tint. The busy states use yellow, the same
 * colour as the spinning dash ring.
 */
fun ConnectStatus.accent(palette: PriravexPalette): Color = when (this) {
    ConnectStatus.Connected -> palette.connected
    ConnectStatus.Connecting, ConnectStatus.Disconnecting -> palette.yellow
    ConnectStatus.Disconnected -> palette.muted
    ConnectStatus.Failed -> palette.destructive
}
