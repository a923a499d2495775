/*
 * Shows a title, a message and one or two buttons inside a platform dialog, styled by the theme
 * palette and the brutalistCard modifier. Back presses, outside taps and the optional dismiss
 * button all call onDismiss, while the confirm button calls onConfirm. Neither callback hides the
 * dialog by itself, so the caller must stop composing it to close it.
 */
package com.priravex.vpn.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.priravex.vpn.core.ui.theme.PriravexTheme
import com.priravex.vpn.core.ui.theme.brutalistCard

/**
 * A modal confirmation dialog drawn as a brutalist card.
 */
@Composable
fun BrutalDialog(
    title: String,
    message: String,
    confirmText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    dismissText: String? = null,
    destructive: Boolean = false,
) {
    // The palette gives ink to the title and muted to the message, so both texts follow the
    // current theme.
    val palette = PriravexTheme.palette
    // onDismissRequest reuses onDismiss, so back and outside taps act like the dismiss button even
    // when that button is not drawn.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            // End and bottom padding leave room for the card's offset shadow.
            modifier = Modifier
                .padding(end = 4.dp, bottom = 4.dp)
                .fillMaxWidth()
                .brutalistCard(padding = 20.dp),
        ) {
            Text(
                text = title,
                color = palette.ink,
                fontSize = 20.sp,
                fontWeight = FontWeight.Black,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = message,
                color = palette.muted,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(Modifier.height(20.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With dismissText null only the confirm button is drawn and takes the whole
                // weight; with both buttons, weights of 1f and 1f split the row evenly after the
                // 12.dp gap.
                if (dismissText != null) {
                    BrutalButton(
                        text = dismissText,
                        onClick = onDismiss,
                        variant = BrutalVariant.Outline,
                        modifier = Modifier.weight(1f),
                    )
                }
                // destructive changes only the confirm button's variant; the dismiss button stays
                // Outline either way.
                BrutalButton(
                    text = confirmText,
                    onClick = onConfirm,
                    variant = if (destructive) BrutalVariant.Destructive else BrutalVariant.Primary,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
