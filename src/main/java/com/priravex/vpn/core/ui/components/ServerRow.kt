/*
 * Draws one selectable server entry as a shadowed card holding an emoji tile, the server name, a
 * latency badge and, when selected, a check mark. The single selected flag drives every selection
 * cue: the shadow offset, the border widths, the yellow tile and the check circle, and it also
 * goes into the accessibility semantics. LatencyBadge turns an optional latency and a pending flag
 * into one of three displays. Both composables read their colours from the shared theme palette.
 */
package com.priravex.vpn.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.priravex.vpn.core.ui.model.Latency
import com.priravex.vpn.core.ui.model.LatencyTier
import com.priravex.vpn.core.ui.theme.PriravexTheme
import com.priravex.vpn.core.ui.theme.pressable

/**
 * The caller owns selection state and reacts to taps through onClick. The row only reflects the
 * selected flag and passes taps through the pressable modifier.
 */
@Composable
fun ServerRow(
    emoji: String,
    name: String,
    selected: Boolean,
    latencyMs: Int?,
    pending: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val palette = PriravexTheme.palette
    val shape = RoundedCornerShape(8.dp)
    // Modifier order matters here. The shadow is drawn before the background so the card fill
    // covers it, and padding comes last so the fill and border span the whole card while the
    // content sits 10dp inside.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .semantics { this.selected = selected }
            .pressable(onClick = onClick)
            // Hard offset shadow drawn behind the card
            .drawBehind {
                // Selection deepens the shadow from 2dp to 3dp, so a selected card looks raised a
                // little higher.
                val offset = if (selected) 3.dp.toPx() else 2.dp.toPx()
                // The rect is card-sized but shifted by offset, so only an offset-wide strip shows past the
                // bottom and right edges. It is not clipped to the row bounds.
                drawRoundRect(color = palette.shadow, topLeft = Offset(offset, offset), size = size, cornerRadius = CornerRadius(8.dp.toPx()))
            }
            .background(palette.card, shape)
            .border(if (selected) 2.5.dp else 1.5.dp, palette.ink, shape)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The 32dp emoji tile swaps to a yellow fill with onYellow text and a 2dp border when
        // selected, matching the card's heavier selected outline.
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(if (selected) palette.yellow else palette.surface, RoundedCornerShape(6.dp))
                .border(if (selected) 2.dp else 1.5.dp, palette.ink, RoundedCornerShape(6.dp)),
            contentAlignment = Alignment.Center,
        ) { Text(emoji, fontSize = 18.sp, color = if (selected) palette.onYellow else palette.ink) }

        // weight(1f) gives the name all width left after the tile, badge and check, pushing them
        // to the right edge. A long name is cut to one line with an ellipsis.
        Text(
            name,
            fontSize = 14.sp,
            color = palette.ink,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        LatencyBadge(latencyMs, pending)
        // The check circle appears only when selected, so selecting a row takes 22dp plus 10dp
        // spacing away from the name.
        if (selected) {
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .background(palette.yellow, CircleShape)
                    .border(1.5.dp, palette.ink, CircleShape),
                contentAlignment = Alignment.Center,
            ) { PriravexIcon(PriravexIcons.INSTANCE.check, palette.onYellow, size = 16.dp) }
        }
    }
}

/**
 * Shows the latency in ms when one is known, even if pending is true. It shows a spinner only when
 * no value exists and pending is set, and a muted dash otherwise. For example, null with pending
 * false gives the dash.
 */
@Composable
fun LatencyBadge(latencyMs: Int?, pending: Boolean) {
    val palette = PriravexTheme.palette
    if (latencyMs != null) {
        // The text colour follows the tier from Latency.tier: connected for Good, ink for Medium,
        // destructive for Poor.
        val color = when (Latency.tier(latencyMs)) {
            LatencyTier.Good -> palette.connected
            LatencyTier.Medium -> palette.ink
            LatencyTier.Poor -> palette.destructive
        }
        // Clipping before the background rounds the surface fill, and padding after it puts the
        // 6dp by 3dp inset inside that fill.
        Text(
            "$latencyMs ms",
            modifier = Modifier
                .clip(RoundedCornerShape(5.dp))
                .background(palette.surface)
                .padding(horizontal = 6.dp, vertical = 3.dp),
            color = color,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
        )
    } else if (pending) {
        CircularProgressIndicator(modifier = Modifier.size(14.dp), color = palette.muted, strokeWidth = 2.dp)
    } else {
        Text(
            "\u2014",
            color = palette.muted,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
        )
    }
}
