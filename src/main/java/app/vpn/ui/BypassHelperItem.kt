/*
 * Shows the bypass helper string as body-styled text, with no parameters or state of its own.
 */
package app.vpn.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.priravex.vpn.core.R

@Composable internal fun BypassHelperItem() {
    Text(
        text = stringResource(R.string.bypass_helper),
        style = AppTypography.body,
    )
}
