/*
 * Builds the inner content of two cards: one shows the chosen server, the other mirrors a text
 * field's value. Each function returns a lambda over ColumnScope that receives a focus flag. The
 * server card ignores that flag. The input card uses it to mute the text colour only while the
 * field is empty and unfocused.
 */
package app.vpn.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.priravex.vpn.core.ui.theme.PriravexColors
import app.config.Server
import app.vpn.R
import java.util.Locale

/// Selected-server card: a caption, the server name (or a placeholder) and, when a
/// server is set, its protocol with the optional latency.
fun serverCardContent(server: Server?): @Composable ColumnScope.(Boolean) -> Unit = { _ ->
    Column(Modifier.padding(horizontal = 22.dp, vertical = 18.dp)) {
        Text(
            stringResource(R.string.tv_server_card_caption),
            style = LabelStyle.copy(color = PriravexColors.Muted),
        )
        Spacer(Modifier.height(4.dp))
        // With no server this shows the placeholder string; a long name is kept to one line and
        // cut with an ellipsis.
        Text(
            server?.name ?: stringResource(R.string.tv_server_card_none),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = TitleStyle,
        )
        // Latency may be null even when a server is set; then the details line holds only the
        // protocol, e.g. a protocol named tcp shows just TCP.
        val latency = server?.latency
        if (server != null) {
            val details = buildString {
                // Locale.ROOT keeps upper-casing independent of the device language, so letters
                // such as i are not mapped to locale-specific forms.
                append(server.protocol.name.uppercase(Locale.ROOT))
                if (latency != null) {
                    append("  \u00b7  ")
                    // The latency value is passed as a format argument to the string resource, so
                    // the unit wording comes from resources.
                    append(stringResource(R.string.tv_latency_ms, latency))
                }
            }
            Text(details, style = LabelStyle)
        }
    }
}

/// Text-field card: shows [text], or a placeholder while it is empty.
fun inputCardContent(text: MutableState<String>): @Composable ColumnScope.(Boolean) -> Unit = { focused ->
    val value = text.value
    Text(
        if (value.isEmpty()) stringResource(R.string.tv_link_input_placeholder) else value,
        Modifier.padding(horizontal = 20.dp, vertical = 18.dp),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = BodyStyle.copy(
            color = if (text.value.isEmpty() && !focused) PriravexColors.Muted else PriravexColors.Dark,
        ),
    )
}
