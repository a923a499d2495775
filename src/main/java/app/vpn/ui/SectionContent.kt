/*
 * Lays out the support screen: a header row with a back button, the app icon and the help title,
 * then a faint divider, then a block with a download heading, a QR code for a fixed link, a
 * caption and the link as text. Each block is a private composable. AboutScreen stacks them in a
 * full-screen centered column with 14 dp gaps, tagged "support" so UI tests can find it.
 */
package app.vpn.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.platform.testTag
import app.vpn.R
import com.priravex.vpn.core.PriravexCore
import com.priravex.vpn.core.ui.theme.PriravexColors

@Composable
private fun disabledSection() {
    Column {
        Text(
            text = stringResource(R.string.home_disabled_title),
            style = PriravexTypography.title.copy(color = PriravexColors.destructive)
        )
        Text(
            text = stringResource(R.string.home_disabled_subtitle),
            style = PriravexTypography.subtitle
        )
    }
}

@Composable
private fun iconSection() {
    // Fixed at 44 dp so it sits in line with the back button and title in the header row, and the
    // null contentDescription makes accessibility services treat it as decorative.
    Image(
        painter = painterResource(R.drawable.ic_launcher_foreground),
        contentDescription = null,
        modifier = Modifier
            .size(44.dp)
    )
}

@Composable
private fun dividerSection() {
    // The dark color at 15% alpha gives a faint rule between the header and the content.
    HorizontalDivider(color = PriravexColors.Dark.copy(alpha = 0.15f))
}

@Composable
private fun aboutSection() {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = stringResource(R.string.about_download),
            style = PriravexTypography.title
        )
        // The 14 dp spacers above and below the 190 dp QR code match the 14 dp gaps that
        // AboutScreen puts between its own children.
        Spacer(Modifier.height(14.dp))
        qrCode("https://t.me/example_bot?start=source-androidtv", size = 190.dp)
        Spacer(Modifier.height(14.dp))
        Text(
            text = stringResource(R.string.about_telegram),
            style = PriravexTypography.caption
        )
        Text(
            text = "t.me/example_bot",
            style = PriravexTypography.link
        )
    }
}

@Composable
private fun emptySection() {
}

/** Support: the app's icon and name, then the bot's QR code and link; Back returns. */
@Composable
fun AboutScreen(core: PriravexCore, onBack: () -> Unit) {
    // Fills the screen inside the Dimens paddings, and horizontal centering puts the header row
    // and the about block on one middle axis.
    Column(
        Modifier.fillMaxSize().padding(horizontal = Dimens.screenPaddingHorizontal, vertical = Dimens.screenPaddingVertical).testTag("support"),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Back comes first, so it is the leftmost item in the header, with 20 dp between it, the
        // icon and the title.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            ButtonText(stringResource(R.string.cd_back), onBack)
            iconSection()
            Text(stringResource(R.string.help_title), style = PriravexTypography.subtitle)
        }
        dividerSection()
        aboutSection()
    }
}
