/*
 * Renders a rounded capsule holding a coloured status dot and a caller-supplied label. The dot
 * colour comes from status.accent(palette), while the text is passed in separately. The pill
 * itself does not tie the wording to the status value.
 */
package com.priravex.vpn.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.priravex.vpn.core.ui.model.ConnectStatus
import com.priravex.vpn.core.ui.theme.PriravexTheme

@Composable
fun StatusPill(status: ConnectStatus, text: String, modifier: Modifier = Modifier) {
    val palette = PriravexTheme.palette
    // RoundedCornerShape(50) means corners at 50 percent of the size, so the pill keeps fully
    // rounded ends at any height.
    val shape = RoundedCornerShape(50)
    Row(
        modifier = modifier
            .background(palette.surface, shape)
            .border(1.5.dp, palette.ink, shape)
            .padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // With the same 50 percent shape, the 8dp square box renders as a circle. Its fill is the
        // only part of the pill that varies with status.
        Box(
            modifier = Modifier
                .size(8.dp)
                .background(status.accent(palette), RoundedCornerShape(50)),
        )
        // The label uses the 11sp bold monospace style also used by the server latency badge.
        Text(text, color = palette.ink, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
    }
}
