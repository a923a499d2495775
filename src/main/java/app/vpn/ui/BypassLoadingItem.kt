/*
 * Shows the bypass loading string as body-styled text; nothing here tracks loading progress
 * itself.
 */
package app.vpn.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.priravex.vpn.core.R

@Composable
internal fun BypassLoadingItem() {
    Text(
        text = stringResource(R.string.bypass_loading),
        style = AppTypography.body,
    )
}
