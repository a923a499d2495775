/*
 * Wraps the shared animated button and draws a label with an optional icon through
 * FocusButtonContent, tinted dark when focused and muted otherwise.
 */
package app.vpn.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.priravex.vpn.core.ui.theme.PriravexColors

/** A focusable button with an optional icon before its text; [gap] is its vertical padding. */
@Composable
fun FocusButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    iconSize: Int = 20,
    gap: Dp = 12.dp,
) {
    // gap travels as its raw number and becomes dp again as vertical padding; iconSize also serves
    // as the text size, so one number sizes both.
    animatedButton(onClick = onClick, modifier = modifier) { focused ->
        FocusButtonContent(true, PriravexColors.Dark, PriravexColors.Muted, gap.value, icon, iconSize, text, focused)
    }
}
