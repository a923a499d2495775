/*
 * Binds requestCode to a pairing controller and a busy flag as a reusable () -> Unit callback.
 */
package app.vpn.ui

import app.vpn.ui.pairing.PairingController
import androidx.compose.runtime.MutableState

internal class RequestCodeAction(private val pairing: PairingController, private val busy: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        requestCode(pairing, busy)
    }
}
