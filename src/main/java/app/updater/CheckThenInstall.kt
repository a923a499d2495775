/*
 * Resets the controller, runs an unforced check only when shouldCheckForUpdate allows, and logs
 * only CheckFailed results; a skipped check logs nothing.
 */
package app.updater

import kotlinx.coroutines.withContext

internal suspend fun checkThenInstall(controller: UpdateChecker) {
    val dispatcher = controller.dispatcher
    withContext(dispatcher) { controller.reset() }
    val result = if (controller.shouldCheckForUpdate()) {
        withContext(dispatcher) { controller.check(force = false) }
    } else null
    result?.let { Updater.logResult(it, checkFailedOnly = true) }
}
