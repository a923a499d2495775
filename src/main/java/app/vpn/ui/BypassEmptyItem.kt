/*
 * Shows the bypass-empty string as body-styled text; it takes no parameters and holds no state.
 */
package app.vpn.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.priravex.vpn.core.R

@Composable
internal fun BypassEmptyItem() {
    Text(
        text = stringResource(R.string.bypass_empty),
        style = AppTypography.body,
    )
}
