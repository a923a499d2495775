/*
 * Draws one padded, vertically centered row holding two single-line texts in a bold caption style,
 * split by a 12 dp spacer. The title can shrink to an ellipsis while the trailing text keeps its
 * width.
 */
package app.vpn.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.updater.UpdateUi

/**
 * The update card's row: [item]'s title, then [label] or, when it is null, [item]'s action label.
 */
internal class FocusCardTextContent(
    val item: UpdateUi, val label: String?
) : @Composable (ColumnScope, Boolean) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope, it: Boolean) {
        Row(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val titleText = stringResource(item.titleRes)
            val titleTextStyle = PriravexTypography.captionTextStyle
            // Both texts use this bold copy of the caption style, so changing it restyles the
            // title and the trailing text together.
            val boldTitleStyle = titleTextStyle.copy(fontWeight = FontWeight.Bold)
            // With fill false, the title is measured after the unweighted spacer and trailing text
            // and takes only what it needs, up to the leftover width, so a long title is cut with
            // an ellipsis instead of pushing the trailing text out.
            val titleModifier = Modifier.weight(1.0f, false)
            Text(
                text = titleText,
                modifier = titleModifier,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = boldTitleStyle
            )
            Spacer(Modifier.width(12.dp))
            // Any non-null label replaces actionLabel(item), whatever its content.
            val bodyText = label ?: actionLabel(item)
            // This text has no weight or ellipsis, so a long label keeps its full width, is
            // clipped at one line and squeezes the title.
            Text(
                text = bodyText, maxLines = 1, style = boldTitleStyle
            )
        }
    }
}
