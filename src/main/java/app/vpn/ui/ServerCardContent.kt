/*
 * Draws one manual server row: the server name cut to one line, the upper-cased protocol name
 * below it, an optional latency figure and, at the end, either a check badge or a gap of the same
 * size. The card passes in whether it is highlighted, and that flag changes only the caption
 * color. isSelected is fixed when the list row builds this object, so each composition of that row
 * makes a new instance with the current selection.
 */
package app.vpn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import app.config.Server
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.priravex.vpn.core.ui.theme.PriravexColors
import app.vpn.R

internal class ServerCardContent(
    private val server: Server,
    private val isSelected: Boolean
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope,
        highlighted: Boolean
    ) = with(scope) {
        Row(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the name column take the width left after the latency and the badge,
            // and maxLines 1 with an ellipsis cuts a long name so it does not push those items off
            // the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = server.name,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = PriravexTypography.title
                )
                // On a highlighted card the caption uses the dark color at 70% opacity, and
                // otherwise it uses the muted color.
                Text(
                    text = server.proto.name.uppercase(),
                    style = PriravexTypography.caption.copy(
                        color = if (highlighted) {
                            PriravexColors.dark.copy(alpha = 0.7f)
                        } else {
                            PriravexColors.muted
                        }
                    )
                )
            }
            // latency is nullable, and when it is null neither the figure nor its 20 dp gap is
            // drawn, so the badge follows the name column directly.
            server.latency?.let {
                Text(
                    text = stringResource(R.string.server_latency, it.toInt()),
                    style = PriravexTypography.title
                )
                Spacer(Modifier.width(20.dp))
            }
            // Uses the same 34 dp badge-or-spacer rule as the auto entry, so the names keep one
            // width whether or not a row is checked.
            if (isSelected) {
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
                Spacer(Modifier.size(34.dp))
            }
        }
    }
}
