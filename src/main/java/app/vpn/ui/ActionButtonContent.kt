/*
 * Lays out a heading, then a full-width row in which the optional secondary button and the main
 * button split the width equally, and requests focus once when the content first enters
 * composition.
 */
package app.vpn.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

// Title above a row with an optional secondary button and the main button.
// The focus requester goes to the main button when isPrimary is set,
// otherwise to the secondary one.
@Composable
internal fun ActionButtonContent(
    title: String,
    message: String?,
    onMessage: () -> Unit,
    isPrimary: Boolean,
    focusRequester: FocusRequester,
    label: String,
    onLabel: () -> Unit,
    isDanger: Boolean
) {
    Text(text = title, style = AppTypography.headingTextStyle)
    Spacer(Modifier.size(6.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // When message is null, only the main button is drawn and its weight fills the whole row;
        // if isPrimary is also false, neither button receives the focus requester.
        if (message != null) {
            ButtonText(
                text = message,
                onClick = onMessage,
                modifier = Modifier.weight(1f),
                focusRequester = if (!isPrimary) focusRequester else null,
            )
        }
        ButtonText(
            text = label,
            onClick = onLabel,
            modifier = Modifier.weight(1f),
            kind = if (isDanger) ButtonKind.Danger else ButtonKind.Primary,
            focusRequester = if (isPrimary) focusRequester else null,
        )
    }
    // Keyed on Unit, the effect runs once per entry into composition, not on recomposition;
    // runCatching drops any exception requestFocus throws.
    LaunchedEffect(Unit) {
        runCatching { focusRequester.requestFocus() }
    }
}
