package app.updater

import kotlinx.coroutines.withContext

internal suspend fun installRunner(controller: UpdateChecker) {
    // Runs on the controller's dispatcher; a FailedState is logged whatever its reason.
    Updater.logResult(withContext(controller.dispatcher) { controller.state() }, checkFailedOnly = false)
}
