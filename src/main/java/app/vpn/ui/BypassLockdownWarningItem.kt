/*
 * Shows the bypass lockdown warning text, styled with the title style rather than the body style.
 */
package app.vpn.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.priravex.vpn.core.R

@Composable
internal fun BypassLockdownWarningItem() {
    Text(
        text = stringResource(R.string.bypass_lockdown_warning),
        style = AppTypography.title,
    )
}
