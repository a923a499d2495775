/*
 * Draws the row for the automatic server entry, with a title that fills the spare width and, at
 * the end, either a check badge when the saved settings have auto mode on or an empty box of the
 * same size. The class keeps the shared settings state and is called like a function inside a
 * card's column scope. Because it reads settingsState.value during composition, the row recomposes
 * whenever the settings state is replaced.
 */
package app.vpn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.priravex.vpn.core.AppSettings
import com.priravex.vpn.core.R
import com.priravex.vpn.core.ui.theme.PriravexColors

internal class AutoServerCardContent(
    private val settingsState: MutableState<AppSettings>
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope,
        highlighted: Boolean
    ) = with(scope) {
        // Uses the same 24 dp and 16 dp padding and vertical centering as the manual server rows,
        // so the auto entry lines up with them in the list.
        Row(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title all the width the badge leaves, which pushes the badge to
            // the end of the row.
            Text(
                text = stringResource(R.string.servers_auto),
                modifier = Modifier.weight(1f),
                style = PriravexTypography.title
            )
            // Read from the state rather than taken as a parameter, so a change to the auto flag
            // redraws the badge.
            val selected = settingsState.value.autoServer
            if (selected) {
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .clip(CircleShape)
                        .background(PriravexColors.dark),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Filled.Done,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = PriravexColors.yellow
                    )
                }
            } else {
                // A spacer the size of the 34 dp badge keeps the title width the same whether or
                // not the badge shows, so the text does not shift when the selection changes.
                Spacer(Modifier.size(34.dp))
            }
        }
    }
}
