/*
 * Emits an 8 dp spacer then the apps section label, upper-cased in the label style; both land in
 * the caller's layout, which decides where the gap falls.
 */
package app.vpn.ui

import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.priravex.vpn.core.R

@Composable
internal fun BypassSectionHeader() {
    androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
    Text(
        text = stringResource(R.string.bypass_section_apps).uppercase(),
        style = AppTypography.label,
    )
}
