/*
 * Picks the release to fetch from the held state under the checker's lock, after re-running
 * initialize. A cached APK that still verifies is installed right away. Otherwise the download
 * runs with progress written into state and is verified afterwards. It ends by installing the file
 * or by recording a failure that keeps the release, so a later call can retry it.
 */
package app.updater

import android.content.Intent
import android.util.Log
import com.priravex.vpn.updater.UpdateDownloadService
import kotlinx.coroutines.sync.withLock

/** Downloads and verifies the held offer, then hands it to [installDownloaded]. */
public suspend fun UpdateChecker.download(): UpdateState? {
    lock.withLock {
        initialize()
        val installer = this.installerFallback
        val state = this.state
        val target = state.value
        // Only Available, or a FailedState that carries a release, leads to a download;
        // NeedsPermission goes straight to installing and any other state is returned unchanged.
        val (release, forced) = when (target) {
            is Available -> target.release to target.forced
            is FailedState if target.release != null -> target.release to target.forced
            is NeedsPermission -> return installDownloaded(target.release, target.forced)
            else -> return state.value
        }
        // An already downloaded APK that still verifies is installed directly.
        val file = apkFile(release)
        if (file.isFile) {
            // verifyApk returns null on a match; a file that fails is deleted so a fresh copy
            // replaces it.
            if (verifyApk(file, release) == null) return installDownloaded(release, forced)
            file.delete()
        }
        prepareDownload(release)
        // Progress starts at 0 out of release.bytes.
        state.value = Downloading(release, forced, 0L, release.bytes)
        // Keeps the process alive while the download runs.
        runCatching {
            val context = installer.context
            // A failure to start the keep-alive service is only logged; the download goes ahead
            // either way.
            try {
                context.startForegroundService(Intent(context, UpdateDownloadService::class.java))
            } catch (e: Exception) {
                Log.w("NimbusUpdater", "download keep-alive: " + e.javaClass.simpleName)
            }
        }
        // Each progress callback replaces the state with the new byte count out of release.bytes.
        val outcome = ApkDownloader.download(downloader, release, config.cacheDir, DownloadProgressCallback(this, release, forced))
        when (outcome) {
            is DownloadOk -> {
                val mismatch = verifyApk(outcome.file, release)
                // The bad file is deleted so the cached-file check above cannot reuse it, and the
                // mismatch text becomes the failure detail.
                if (mismatch != null) {
                    outcome.file.delete()
                    state.value = FailedState(
                        FailureReason.VerificationFailed,
                        release,
                        forced,
                        mismatch,
                    )
                } else {
                    installDownloaded(release, forced)
                }
            }
            is FailedAttempts -> state.value = FailedState(
                FailureReason.DownloadFailed, release, forced,
                outcome.attempts.joinToString { "${(it as DownloadAttempt).url}: ${it.detail}" },
            )
        }
        // The return value of installDownloaded is not used here; the caller gets whatever state
        // it or a failure branch left.
        return state.value
    }
}
