/*
 * Renders the subscription area in one of three ways, chosen by an integer mode. Each branch casts
 * the untyped source to what it needs: a stored composable slot to invoke, a subscription info
 * object to lay out, or a click handler for the deactivate button. SubscriptionInfoRow draws the
 * info as two equal-width columns, days left and traffic, split by a thin divider. The settings
 * screen uses mode 2 for its deactivate button.
 */
package app.vpn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.config.UserInfo
import app.vpn.R
import com.priravex.vpn.core.ui.theme.PriravexColors
import java.util.Locale

// mode 0: slot content, mode 1: subscription info row, otherwise: deactivate button.
@Suppress("UNCHECKED_CAST")
@Composable
internal fun SubscriptionContent(mode: Int, source: Any) {
    // source must match mode: ComposableSlot for 0, UserInfo for 1, a function otherwise; a
    // mismatch throws ClassCastException.
    when (mode) {
        // An empty slot renders nothing.
        0 -> {
            ((source as StateHolder).state.value as (@Composable () -> Unit)?)?.invoke()
        }
        1 -> {
            val info = source as UserInfo
            // daysLeft is read once and passed on, and SubscriptionInfoRow uses it only for the
            // number it shows.
            val daysLeft = info.daysLeft
            SubscriptionInfoRow(info, daysLeft)
        }
        else -> {
            // The click handler is the source itself, so the settings screen's lambda that opens
            // the remove dialog runs on tap. Size 18 and padding 10 are the same for every caller.
            ButtonText(
                text = stringResource(R.string.btn_deactivate),
                onClick = source as () -> Unit,
                fontSize = 18,
                verticalPadding = 10f
            )
        }
    }
}

/**
 * Both halves centre their lines horizontally, and the row centres them vertically against the 44
 * dp divider.
 */
@Composable
internal fun SubscriptionInfoRow(info: UserInfo, daysLeft: Int) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Negative days show as 0, but the colour reads info.daysLeft: 3 or fewer, including
            // negatives, is destructive, e.g. 3 red, 4 dark.
            val daysText = (if (daysLeft < 0) 0 else daysLeft).toString()
            val daysStyle = AppTypography.titleTextStyle.copy(
                color = if (info.daysLeft <= 3) PriravexColors.destructive else PriravexColors.dark
            )
            Text(text = daysText, style = daysStyle)
            // Locale.ROOT keeps the casing the same whatever the device language, e.g. Turkish
            // dotted i.
            Text(
                text = stringResource(R.string.days_short).uppercase(Locale.ROOT),
                style = AppTypography.footnoteTextStyle.copy(color = PriravexColors.muted)
            )
        }
        // 2 dp wide, 44 dp tall divider between the two equal-weight columns.
        Box(Modifier.width(2.dp).height(44.dp).background(PriravexColors.dark.copy(alpha = 0.15f)))
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Traffic used is shown as given, not uppercased, unlike the label line below it.
            Text(text = info.trafficUsed, style = AppTypography.bodyTextStyle)
            // Label and limit are joined before uppercasing, so the limit text is uppercased too.
            Text(
                text = (stringResource(R.string.traffic_used) + " " + info.trafficLimit).uppercase(Locale.ROOT),
                style = AppTypography.footnoteTextStyle.copy(color = PriravexColors.muted)
            )
        }
    }
}
