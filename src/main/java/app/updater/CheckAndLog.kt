package app.updater

/**
 * Manual check; only a Failed2 whose reason is CheckFailed gets logged.
 */
internal suspend fun checkAndLog(controller: UpdateChecker) {
    Updater.logResult(controller.checkForUpdate(force = true), checkFailedOnly = true)
}
