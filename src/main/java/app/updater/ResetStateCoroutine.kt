/*
 * Re-runs initialize under the checker's lock, so it cannot interleave with check or download.
 */
package app.updater

import kotlinx.coroutines.sync.withLock

public suspend fun UpdateChecker.reset() {
    lock.withLock { initialize() }
}
