package pairing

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
data object UnpairedState : ConnectionState

data object Declined : ConnectionState

data object TooManyExpired : ConnectionState

enum class PollOutcome { Expired, Done }
