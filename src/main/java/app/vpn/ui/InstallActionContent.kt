/*
 * Lays out an update entry as a padded column. It shows the item's title in body style, then a
 * status caption, and, only when label is non-null, a bold caption line with that label.
 */
package app.vpn.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.updater.UpdateUi
import app.vpn.R

internal class InstallActionContent(
    val item: UpdateUi,
    val label: String?,
    val loadingState: MutableState<Boolean>
) : @Composable (ColumnScope, Boolean) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope, it: Boolean) {
        Column(modifier = Modifier.padding(horizontal = 22.dp, vertical = 10.dp)) {
            Text(
                text = stringResource(item.titleRes),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = PriravexTypography.bodyTextStyle
            )
            // Reading loadingState.value here subscribes this content to the state, so setting it
            // true recomposes and replaces the action label with the working string.
            val captionText = if (loadingState.value) stringResource(R.string.upd_working) else actionLabel(item)
            val baseCaptionStyle = PriravexTypography.captionTextStyle
            // The caption may wrap to two lines before an ellipsis, unlike the single-line title
            // and label.
            Text(
                text = captionText,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = baseCaptionStyle
            )
            // A null label adds no third line, so the column is one line shorter.
            label?.let {
                Text(
                    text = it,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = baseCaptionStyle.copy(fontWeight = FontWeight.Bold)
                )
            }
        }
    }
}
