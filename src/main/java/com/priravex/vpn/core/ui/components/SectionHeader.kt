/*
 * Renders a compact, muted, monospace label for section headings.
 */
package com.priravex.vpn.core.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.priravex.vpn.core.ui.theme.PriravexTheme
import java.util.Locale

/** Small gray uppercase section label with letter-spacing. */
@Composable
fun SectionHeader(
    text: String,
    modifier: Modifier = Modifier,
) {
    // The default locale drives uppercasing, so letter case follows device rules. Em letter
    // spacing scales with font size: 1.5em at 11sp gives 16.5sp.
    Text(
        modifier = modifier,
        text = text.uppercase(Locale.getDefault()),
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace,
        letterSpacing = 1.5.em,
        color = PriravexTheme.palette.muted,
    )
}
