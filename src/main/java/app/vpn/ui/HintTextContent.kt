package app.vpn.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import app.vpn.R
import com.priravex.vpn.core.ui.theme.PriravexColors

/** Decoration box of the text field: shows a muted hint while the text is empty, then the inner field. */
fun HintTextContent(
    text: MutableState<String>,
): @Composable (@Composable () -> Unit) -> Unit = { inner ->
    Box {
        // The hint shows only for length 0; a single space already hides it.
        if (text.value.length == 0) {
            Text(
                stringResource(R.string.tv_link_field_hint),
                style = TvTypography.body.copy(color = PriravexColors.Muted.copy(alpha = 0.7F)),
            )
        }
        // inner always runs, after the hint.
        inner()
    }
}
