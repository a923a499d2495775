/*
 * Types for install results, final session outcomes and how a result broadcast relates to this
 * process's session, plus a process-wide holder for the current session id.
 */
package app.updater

/** What [SessionInstaller.install] did: committed ([Installed]) or [Failed]. */
sealed interface InstallResult

/** The session was committed; the outcome arrives by broadcast. */
data object Installed : InstallResult

/** The final status of an install session, as InstallResultReceiver reports it. */
enum class InstallOutcome { Success, Cancelled, Blocked, Failed }

/** How a result broadcast relates to the session that this process started. */
enum class SessionMatch { Current, Older, BeforeThisProcess }

/** The id of the install session in flight, or null. */
object InstallTracker {
    /**
     * Volatile, so a value written on one thread is seen by reads on others.
     */
    @Volatile
    var lastSession: Int? = null
}
