/*
 * Draws a selectable card body: a title and subtitle column and, only when selected, a round check
 * badge at the right. Colours depend only on the selected and focused flags, so the caller owns
 * selection and focus state and this function just reflects them.
 */
package app.vpn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.priravex.vpn.core.ui.theme.PriravexColors

@Composable
internal fun FocusCardContent(
    title: String,
    subtitle: String,
    selected: Boolean,
    focused: Boolean,
) {
    // Text is cream only for a selected card without focus; a focused card, or any unselected one,
    // gets dark text.
    val contentColor = if (selected && !focused) PriravexColors.Cream else PriravexColors.Dark
    Row(
        modifier = Modifier.padding(horizontal = 22.dp, vertical = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight makes the text column take all the width the badge and spacer leave, which
        // pushes the badge to the end of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                style = AppTypography.title.copy(color = contentColor),
            )
            androidx.compose.foundation.layout.Spacer(Modifier.height(6.dp))
            Text(
                text = subtitle,
                style = AppTypography.body.copy(color = contentColor),
            )
        }
        if (selected) {
            androidx.compose.foundation.layout.Spacer(Modifier.width(12.dp))
            // Focus swaps the badge colours: focused gives a dark circle with a yellow check,
            // unfocused a yellow circle with a dark check.
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clip(CircleShape)
                    .background(if (focused) PriravexColors.Dark else PriravexColors.Yellow),
                contentAlignment = Alignment.Center,
            ) {
                // A null content description leaves the check without a spoken label.
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = if (focused) PriravexColors.Yellow else PriravexColors.Dark,
                )
            }
        }
    }
}
