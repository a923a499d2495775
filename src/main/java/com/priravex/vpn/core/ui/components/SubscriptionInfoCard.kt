/*
 * Renders a two-column summary card. The left column shows the remaining subscription days as a
 * large number above a label, and the right column shows traffic used above a caption. A thin
 * vertical divider separates the two. The caller passes in already-formatted strings, and this
 * code formats only the day count.
 */
package com.priravex.vpn.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.priravex.vpn.core.ui.theme.PriravexTheme
import com.priravex.vpn.core.ui.theme.brutalistCard
import java.util.Locale

/**
 * The daysLeft value sets both the number shown and its colour. The label and caption are
 * uppercased with the device's default locale, so the same input can render differently from one
 * locale to another.
 */
@Composable
fun SubscriptionInfoCard(
    daysLeft: Int,
    daysLeftLabel: String,
    trafficUsed: String,
    trafficCaption: String,
    modifier: Modifier = Modifier,
) {
    // The palette is read once and shared by every Text and by the divider.
    val palette = PriravexTheme.palette
    // Vertical centering lines up the 36.dp divider with the middle of the two columns of
    // differing height.
    Row(
        modifier = modifier.fillMaxWidth().brutalistCard(padding = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both columns take weight(1f), so they split the width left after the 1.5.dp divider
        // equally. For example, daysLeft -2 shows "0" in destructive red because it is also at
        // most 3, while 4 shows in ink.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Отрицательные дни не показываем (просроченная подписка → 0).
            // Красный только когда осталось ≤3 дней — иначе обычный цвет текста.
            Text(
                if (daysLeft < 0) "0" else daysLeft.toString(),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                color = if (daysLeft <= 3) palette.destructive else palette.ink,
            )
            // The label uses a smaller muted style below the number, and centring lets long
            // localized text wrap evenly.
            Text(
                daysLeftLabel.uppercase(Locale.getDefault()),
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                color = palette.muted,
            )
        }
        // Вертикальный разделитель между двумя колонками.
        Box(
            Modifier
                .width(1.5.dp)
                .height(36.dp)
                .background(palette.divider, RectangleShape)
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The trafficUsed text is shown exactly as passed, at 14.sp instead of 22.sp and
            // always in ink, with no threshold colouring.
            Text(
                trafficUsed,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                color = palette.ink,
            )
            // The caption is uppercased with the default locale, the same way as the days label.
            Text(
                trafficCaption.uppercase(Locale.getDefault()),
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                color = palette.muted,
            )
        }
    }
}
