package app.updater

/**
 * Manual check; only a FailedState whose reason is CheckFailed gets logged.
 */
internal suspend fun checkAndLog(controller: UpdateChecker) {
    Updater.logResult(controller.checkForUpdate(force = true), checkFailedOnly = true)
}
