/*
 * Renders one of three onboarding card bodies, chosen by mode. primary and secondary are untyped
 * slots whose expected types depend on mode. Mode 0 shows a title and a composable, and mode 1
 * shows a pairing prompt with a button. Any other mode shows either a QR code or a placeholder
 * driven by connection state. Arguments of the wrong type fail at composition, when the casts run.
 */
package app.vpn.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.vpn.R
import pairing.ConnectingState
import pairing.ConnectionState
import pairing.PairingInfo
import pairing.WaitingState

// Onboarding card bodies.
class OnboardingContent(
    val mode: Int,      // 0: titled column, 1: pairing prompt, other: pairing QR code
    val primary: Any?,
    val secondary: Any?
) {
    @Composable
    operator fun invoke() {
        // Any mode other than 0 or 1 falls through to the QR branch, so there is no invalid-mode
        // case.
        when (mode) {
            0 -> {
                Column(
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The cast is to non-null String, so a null or non-string primary throws here.
                    Text(
                        text = primary as String,
                        style = OnboardingTypography.cardTitle
                    )
                    (secondary as @Composable () -> Unit)()
                }
            }
            // Mode 1 expects primary to be the click callback and secondary a FocusRequester for
            // the button, which lets the caller move focus onto it.
            1 -> {
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.tv_pair_prompt_title),
                        style = OnboardingTypography.headline
                    )
                    // The spacers put 10dp between the headline and the body, and 20dp before the
                    // button.
                    Spacer(Modifier.height(10.dp))
                    Text(
                        text = stringResource(R.string.tv_pair_prompt_body),
                        style = OnboardingTypography.body
                    )
                    Spacer(Modifier.height(20.dp))
                    // The "onb_pair" test tag lets UI tests find this button; it fills the
                    // column's width.
                    OnboardingButton(
                        stringResource(R.string.tv_onboarding_pair_phone),
                        primary as () -> Unit,
                        Modifier.fillMaxWidth().testTag("onb_pair"),
                        ButtonKind.Primary,
                        Icons.Filled.Phone,
                        secondary as FocusRequester,
                        20.dp
                    )
                }
            }
            else -> {
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A null primary means pairing info is not available yet and selects the
                    // placeholder.
                    val pairingInfo = primary as PairingInfo?
                    if (pairingInfo != null) {
                        // The placeholder below is 264dp, 24dp larger than the 240dp given to the
                        // QR code here.
                        qrCode(pairingInfo.qrCode, 240.dp)
                    } else {
                        // Placeholder of the QR code's footprint until pairing data is available.
                        Box(
                            modifier = Modifier.size(264.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // The cast to State is unchecked for its type argument, so only the is
                            // tests below inspect the value. Reading value during composition
                            // recomposes this text when the state changes.
                            val connectionState = secondary as State<ConnectionState>
                            // WaitingState or ConnectingState shows the waiting string; every
                            // other state shows a bare dash.
                            Text(
                                text = if (connectionState.value is WaitingState || connectionState.value is ConnectingState)
                                    stringResource(R.string.tv_pair_qr_waiting) else "\u2014",
                                style = OnboardingTypography.placeholder
                            )
                        }
                    }
                }
            }
        }
    }
}
