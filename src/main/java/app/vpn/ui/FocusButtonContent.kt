/*
 * Draws the inside of a focusable button: an optional icon and a label in one padded row. Both
 * take the same tint, which depends on focus and the custom-colour flag. Every size comes from the
 * single text size, so callers pass one number and the icon, font and line height stay in step.
 */
package app.vpn.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.priravex.vpn.core.ui.theme.PriravexColors

/**
 * The BoxScope receiver means it can only be called from a Box content lambda, such as the
 * animated button's, which also supplies isFocused.
 */
@Composable
internal fun BoxScope.FocusButtonContent(
    useCustomColor: Boolean,
    focusedColor: Color,
    unfocusedColor: Color,
    spacing: Float,
    imageVector: ImageVector?,
    textSize: Int,
    label: String,
    isFocused: Boolean
) {
    // Without custom colours the tint stays muted whether focused or not.
    val tint = if (!useCustomColor) {
        PriravexColors.muted
    } else if (isFocused) {
        focusedColor
    } else {
        unfocusedColor
    }

    // The row gives the button its size; spacing is the vertical padding in dp.
    Row(
        modifier = Modifier.padding(horizontal = 28.dp, vertical = spacing.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With no icon only the text is drawn, and spacedBy adds no 12 dp gap before it, because
        // spacedBy only spaces siblings.
        if (imageVector != null) {
            // The icon is 4 larger than the text size, e.g. textSize 20 gives a 24 dp icon, 20 sp
            // text and 24 sp line height.
            Icon(
                imageVector = imageVector, contentDescription = null, modifier = Modifier.size((textSize + 4).dp),
                tint = tint
            )
        }
        // Copies the shared label style and overrides only size and line height; the colour is
        // passed on its own so the text follows the same tint as the icon.
        Text(label, style = AppTypography.labelTextStyle.copy(
            fontSize = textSize.sp,
            lineHeight = (textSize + 4).sp
        ),
            color = tint
        )
    }
}
