/*
 * Builds three bordered, palette-coloured button composables and two DrawScope helpers that paint
 * an offset hard shadow behind them. Each button wraps its content in a centred Box whose modifier
 * chain applies press handling, then the shadow, then the fill and the border. Because drawBehind
 * comes before background, the shadow is drawn first and the fill covers it except where the
 * offset shifts it past the bottom and right edges. The helpers take the node's full size, so the
 * shadow always matches the button it sits under.
 */
package com.priravex.vpn.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.priravex.vpn.core.ui.theme.PriravexPalette
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.priravex.vpn.core.ui.theme.PriravexTheme
import com.priravex.vpn.core.ui.theme.pressable

@Composable
fun BrutalButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: BrutalVariant = BrutalVariant.Primary,
    enabled: Boolean = true,
    loading: Boolean = false,
    iconRes: Int? = null,
    subtitle: String? = null,
) {
    val palette = PriravexTheme.palette
    // Picks the fill and content colour from the variant; for example, Primary gives a yellow fill
    // with onYellow text.
    val (bg, fg) = when (variant) {
        BrutalVariant.Primary -> palette.yellow to palette.onYellow
        BrutalVariant.Destructive -> palette.destructive to palette.onDestructive
        BrutalVariant.Surface -> palette.surface to palette.ink
        BrutalVariant.Outline -> Color.Transparent to palette.ink
    }
    val shape = RoundedCornerShape(12.dp)

    // Disabled buttons are drawn at half alpha, but loading only blocks presses and does not dim.
    // The Outline variant skips the shadow and is filled with palette.background. Because heightIn
    // and padding come after drawBehind, the shadow covers the padded area with a minimum height
    // of 52dp.
    Box(
        modifier = modifier
            .alpha(if (enabled) 1f else 0.5f)
            .pressable(enabled = enabled && !loading, onClick = onClick)
            .then(
                if (variant != BrutalVariant.Outline) {
                    // Offset hard shadow drawn behind the button
                    Modifier.drawBehind {
                        // Inside drawBehind, size is the whole button, so the shadow has the
                        // button's outline.
                        drawButtonShadow(palette)
                    }
                } else Modifier
            )
            .background(if (variant == BrutalVariant.Outline) palette.background else bg, shape)
            .border(2.5.dp, palette.ink, shape)
            .heightIn(min = 52.dp)
            .padding(horizontal = 24.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // While loading, the spinner takes the icon's slot, and the label text stays visible
            // beside it.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = fg,
                    strokeWidth = 2.5.dp,
                )
            } else if (iconRes != null) {
                PriravexIcon(drawable = iconRes, tint = fg, size = 18.dp)
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = text,
                    color = fg,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                // The subtitle uses the same content colour at 70% alpha, so it reads as secondary
                // on every variant.
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        color = fg.copy(alpha = 0.7f),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

@Composable
fun BrutalIconButton(
    iconRes: Int,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    active: Boolean = false,
    size: Dp = 40.dp,
) {
    val palette = PriravexTheme.palette
    val shape = RoundedCornerShape(8.dp)
    // This Box has no enabled flag, so it stays pressable all the time. The active flag swaps in a
    // yellow fill and an onYellow tint to mark a selected state.
    Box(
        modifier = modifier
            .size(size)
            .pressable(onClick = onClick)
            .drawBehind {
                drawIconButtonShadow(palette)
            }
            .background(if (active) palette.yellow else palette.background, shape)
            .border(2.dp, palette.ink, shape),
        contentAlignment = Alignment.Center,
    ) {
        PriravexIcon(
            drawable = iconRes,
            tint = if (active) palette.onYellow else palette.ink,
            size = 18.dp,
            contentDescription = contentDescription,
        )
    }
}

@Composable
fun BrutalOutlineLabelButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val palette = PriravexTheme.palette
    val shape = RoundedCornerShape(8.dp)
    // This Box has a border only, with no fill and no shadow, so whatever is behind it shows
    // through.
    Box(
        modifier = modifier
            .pressable(onClick = onClick)
            .border(2.dp, palette.ink, shape)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = palette.ink,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** The button's offset hard shadow. */
internal fun DrawScope.drawButtonShadow(palette: PriravexPalette) {
    // The 3dp offset is turned into pixels for the current density; at density 2 it is 6px. The
    // shadow rect is then shifted 6px right and down, which leaves a 6px strip showing below and
    // to the right. The 12dp radius matches BrutalButton's shape.
    val offset = 3.dp.toPx()
    val radius = 12.dp.toPx()
    drawRoundRect(
        color = palette.shadow,
        topLeft = Offset(offset, offset),
        size = size,
        cornerRadius = CornerRadius(radius, radius),
    )
}

/** The icon button's offset hard shadow, matching its 8dp shape. */
internal fun DrawScope.drawIconButtonShadow(palette: PriravexPalette) {
    // A smaller 2dp offset suits the smaller button, and the single-argument CornerRadius uses the
    // same value for x and y.
    val offset = 2.dp.toPx()
    drawRoundRect(
        color = palette.shadow,
        topLeft = Offset(offset, offset),
        size = this.size,
        cornerRadius = CornerRadius(8.dp.toPx()),
    )
}
