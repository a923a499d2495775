/*
 * Defines the updater's UI states and the enums that map failure reasons to what the card shows
 * and to the button it offers.
 */
package app.updater

/** What the updater is doing or has found; the update card and the status card show it. */
interface UpdateState

/** The updater is off in this build: no pinned key, no pinned APK certificate, or a flavor that takes no updates. */
data object DisabledState : UpdateState

/** Nothing to show: no check has run since the start and no verified offer is cached. */
data object IdleState : UpdateState

/** A check is running. */
data object CheckingState : UpdateState

/** What the card tells the user about a failure. */
enum class UpdateFailure { Network, Invalid, TooBig, Storage, Busy, Aborted }

/** Why the updater failed, and the [failure] the card shows for it. */
enum class FailureReason(val failure: UpdateFailure) {
    /**
     * Several reasons share one card failure: check and download errors both show Network, and a
     * blocked install shows Invalid like a failed verification.
     */
    CheckFailed(UpdateFailure.Network),
    DownloadFailed(UpdateFailure.Network),
    VerificationFailed(UpdateFailure.Invalid),
    InstallFailed(UpdateFailure.Storage),
    InstallCancelled(UpdateFailure.Aborted),
    InstallBlocked(UpdateFailure.Invalid),
}

/** The card's primary button. */
enum class ActionKind { Check, Install, Retry, AllowInstalls, OpenInstaller }
