/*
 * Declares the states the pairing screen can show and the errors it reports. The objects here
 * carry no data, so each is equal only to itself and its toString is just its name. PollOutcome
 * has only the values Expired and Done.
 */
package pairing

import app.vpn.ui.pairing.ErrorState

/**
 * What the pairing screen shows, as [LoginPoller.state] publishes it. Besides the objects below:
 * [WaitingState], [PairedState], [RateLimitedState], [OfflineState] and [UnavailableState].
 */
interface ConnectionState

data object ConnectingState : ConnectionState

data object Requesting : ConnectionState

/**
 * The phone sent a link that the app does not accept.
 */
data object UnpairedState : ErrorState

data object Declined : ErrorState

data object TooManyExpired : ErrorState

enum class PollOutcome { Expired, Done }

/**
 * What the QR code of the pairing screen holds: the link that [WaitingState.botUrl] names.
 */
data class PairingInfo(val qrCode: String)
