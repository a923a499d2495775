package app.updater

import kotlinx.coroutines.sync.withLock

/** Resumes a pending install, otherwise reports the current state. */
public suspend fun UpdateChecker.state(): UpdateState? {
    lock.withLock {
        val current = this.state.value
        return when {
            // Only Installing does more work; every other state is returned unchanged.
            current !is Installing -> current
            else -> installDownloaded(current.release, current.forced)
        }
    }
}
