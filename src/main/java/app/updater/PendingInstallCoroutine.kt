/*
 * Under the lock, retries an install that is waiting for permission once the package manager
 * allows install requests; any other state is returned unchanged.
 */
package app.updater

import kotlinx.coroutines.sync.withLock

public suspend fun UpdateChecker.resumePendingInstall(): UpdateState? {
    lock.withLock {
        val waiting = this.state.value as? NeedsPermission ?: return this.state.value
        return if (installer.context.packageManager.canRequestPackageInstalls()) {
            installDownloaded(waiting.release, waiting.forced)
        } else {
            waiting
        }
    }
}
