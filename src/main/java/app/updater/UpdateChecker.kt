package app.updater

import app.security.normalizeFingerprint
import app.vpn.state.DeferredAction
import java.io.File
import java.util.Base64
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

class UpdateChecker(
    private val config: UpdateCheckConfig,
    private val prefs: PrefsStore,
    private val endpoint: Endpoint?,
    private val verifier: UpdatePayloadParser,
    private val auxPrefs: PrefsStore,
    private val archiveReader: (File) -> ArchiveFacts?,
    private val installedSigners: DeferredAction,
    private val installer: SessionInstaller,
    private val installerFallback: SessionInstaller,
) {
    private val clock: () -> Long = { System.currentTimeMillis() }
    private val io: CoroutineDispatcher = Dispatchers.IO
    private val lock = Mutex()
    /**
     * The initial CheckingState tells initialize() that the cached envelope has not been restored
     * yet. Without an endpoint the checker starts and stays idle.
     */
    private val state = MutableStateFlow<CheckResult>(
        if (endpoint == null) IdleState else CheckingState,
    )
    val stateView: StateFlow<CheckResult> = state.asStateFlow()
    @Volatile private var lastMetadata: Any = emptyMap<Any, Any>()

    /**
     * Set before the cache cleanup so initialize() does its work at most once per instance.
     */
    private var cleanedUp = false
    /**
     * Install callbacks with a non-null session id must match this value. Callbacks with a null id
     * are not filtered.
     */
    @Volatile private var pendingId: Int? = null

    @Suppress("LongMethod")
    private fun installDownloaded(release: FlavorRelease, forced: Boolean): CheckResult {
        val file = apkFile(release)
        if (!file.isFile) {
            val error = ErrorInfo(
                FailureReason.DownloadFailed,
                release,
                forced,
                "file missing",
            )
            state.value = error
            return state.value
        }
        // Bail out with a typed state when this app may not request
        // package installs.
        if (!installer.context.packageManager.canRequestPackageInstalls()) {
            val error = NeedsPermission(release, forced)
            state.value = error
            return state.value
        }
        // Re-verify the file right before handing it to the install layer.
        val verificationFailure = verifyApk(file, release)
        if (verificationFailure != null) {
            // Drop the rejected file so a later install attempt cannot pick it up.
            file.delete()
            val error =
                ErrorInfo(
                    FailureReason.VerificationFailed,
                    release,
                    forced,
                    verificationFailure,
                )
            state.value = error
            return state.value
        }
        val installingState = Installing(release, forced)
        state.value = installingState
        val outcome =
            try {
                installer.installApk(file, release.sha256, release.bytes) {
                        status,
                        msg,
                        id,
                    ->
                    reportInstallStatus(status, msg, id)
                }
            } catch (e: Exception) {
                // Only the exception class name reaches the error detail.
                FAIL("install: ${e.javaClass.simpleName}")
            }
        when (outcome) {
            InstallSuccess -> Unit // the final state is set by the install callback
            is FAIL -> state.value =
                ErrorInfo(
                    FailureReason.InstallFailed,
                    release,
                    forced,
                    outcome.detail,
                )
        }
        return state.value
    }

    /**
     * Deletes every cached .apk or .part whose version code differs from the release. Files that
     * do not match the pattern are kept. A null listing, meaning the directory is unreadable, is a
     * no-op.
     */
    private fun deleteStaleFiles(release: FlavorRelease) {
        val children = config.cacheDir.listFiles() ?: return
        for (f in children) {
            val name = f.name
            val match = APK_FILE_PATTERN.find(name)
            val versionCode = match?.groupValues?.get(1)?.toLongOrNull()
            if (versionCode != null && versionCode != release.versionCode) {
                f.delete()
            }
        }
    }

    @Suppress("ReturnCount")
    private fun initialize() {
        if (cleanedUp) return
        cleanedUp = true
        val children = config.cacheDir.listFiles()
        val installed = config.installed
        // Drop partial downloads, unknown files and APKs not newer than the
        // installed build.
        children?.forEach { f ->
            val name = f.name
            val match = APK_FILE_PATTERN.find(name)
            val versionCode = match?.groupValues?.get(1)?.toLongOrNull()
            // With installed versionCode 42, "priravex-update-42.apk" and "priravex-update-43.part"
            // are deleted. "priravex-update-43.apk" is kept.
            val isStaleApk =
                match == null
                    || versionCode == null
                    || versionCode <= installed.versionCode
                    || match.groupValues[2] == "part"
            if (isStaleApk) f.delete()
        }
        // Restore the cached envelope into the state flow. Re-verify so a
        // tampered prefs file cannot put a forged Available result onto the UI.
        if (endpoint == null) return
        val s = state.value
        // Only the startup CheckingState is replaced, so a state set since then is never
        // overwritten.
        if (s !is CheckingState) return
        val b64 = prefs.preferences.getString(
            "cachedEnvelope",
            null,
        ) ?: return
        val bytes =
            try {
                Base64.getDecoder().decode(b64)
            } catch (e: IllegalArgumentException) {
                prefs.clearCached(null)
                return
            }
        val verified = verifier.verifyEnvelope(bytes)
        if (verified !is Ok) {
            prefs.clearCached(null)
            return
        }
        val lastIssuedAt =
            prefs.preferences.getLong(
                "lastAcceptedIssuedAt",
                -1L,
            ).takeIf { it >= 0 }
        val payload = verified.payload
        val planned = VersionPolicy.plan(payload, installed, lastIssuedAt)
        if (planned !is Available2) {
            prefs.clearCached(null)
            return
        }
        state.value =
            planned.toUpdateResult(
                payload,
            )
    }

    private fun shouldCheckForUpdate(): Boolean {
        val now = clock()
        if (endpoint == null) return false
        // A negative difference means the clock moved backwards. It is treated as due rather than
        // waiting out the interval.
        val sinceTerminal = now - prefs.preferences.getLong("lastCheckAtMs", 0L)
        val sinceRetry = now - prefs.preferences.getLong("lastAttemptAtMs", 0L)
        // Both gates must pass. Example with a 24h check interval and a 1h retry interval: the
        // last success was 30h ago and a failed attempt was 20 min ago, so this returns false.
        // After one hour it returns true. An attempt not later than the last success leaves the
        // retry gate open.
        return (
            prefs.preferences.getLong("lastCheckAtMs", 0L) == 0L || sinceTerminal < 0L ||
                sinceTerminal >= config.checkIntervalMs
            ) &&
            (
                prefs.preferences.getLong("lastAttemptAtMs", 0L) == 0L || sinceRetry < 0L ||
                    sinceRetry >= config.retryIntervalMs ||
                    prefs.preferences.getLong("lastAttemptAtMs", 0L) <=
                    prefs.preferences.getLong("lastCheckAtMs", 0L)
            )
    }

    /**
     * The name must match APK_FILE_PATTERN, or the cleanup passes treat the file as foreign or
     * stale.
     */
    private fun apkFile(release: FlavorRelease): File =
        File(config.cacheDir, "priravex-update-${release.versionCode}.apk")

    private fun Available2.toUpdateResult(
        payload: UpdatePayload,
    ): Available {
        // Side effect: the notes of every result built here are remembered.
        lastMetadata = payload.notes
        val allowDismissal = !forced
        val isDismissed =
            allowDismissal &&
                prefs.preferences.getLong("dismissedVersionCode", 0L) == release.versionCode
        return Available(
            release = release,
            forced = forced,
            notes = payload.notes,
            dismissed = isDismissed,
        )
    }

    /**
     * Runs the check on [io]. A caller arriving while a check, download or
     * install is in flight gets the current state back. [force] skips the
     * check/retry interval gate but not the in-flight guard. When the work
     * yields no result, the current state is returned.
     */
    suspend fun checkForUpdate(force: Boolean): CheckResult =
        withContext(io) {
            initialize()
            if (!force && !shouldCheckForUpdate()) {
                return@withContext state.value
            }
            // A null result from tryWithLock falls back to the current state.
            lock.tryWithLock save@{
                val s = state.value
                if (s is CheckingState ||
                    s is Downloading ||
                    s is Installing
                ) {
                    return@save s
                } else if (s is ErrorInfo || s is UpToDateChecked) {
                    state.value = CheckingState
                } else {
                    state.value = CheckingState
                }
                // Passing the installed build deletes cached files of every other version,
                // including partial or finished downloads of a newer release.
                deleteStaleFiles(config.installed.toFlavorRelease())
                val attemptAt = clock()
                // Written before any network work, so a failed attempt still starts the retry
                // interval.
                prefs.writeLastAttemptAt(attemptAt)
                val url =
                    endpoint?.metadataUrl
                        ?: return@save state.value
                val metadata = downloadEnvelope(url)
                // Failed downloads or verification return without touching lastCheckAtMs, so the
                // next call is gated only by the retry interval.
                if (metadata !is ManifestOk) {
                    return@save state.value
                }
                val verified = verifier.verifyEnvelope(metadata.raw)
                if (verified !is Ok) {
                    return@save state.value
                }
                val payload = verified.payload
                val checkedAt = clock()
                prefs.writeLastCheckAt(checkedAt)
                val lastIssuedAt =
                    prefs.preferences.getLong(
                        "lastAcceptedIssuedAt",
                        -1L,
                    ).takeIf { it >= 0 }
                val planned = VersionPolicy.plan(payload, config.installed, lastIssuedAt)
                when (planned) {
                    is UpToDate -> Unit

                    is Available2 -> {
                        // Envelopes verified as rollback are never stored as the accepted
                        // manifest.
                        if (!verified.rollback) {
                            prefs.storeAcceptedManifest(
                                Base64.getEncoder().encodeToString(metadata.raw),
                                payload.issuedAtMs,
                                payload.versionCode,
                                payload.notes.en,
                                payload.notes.tr,
                                payload.release.artifact.sha256,
                                payload.release.artifact.sizeBytes,
                            )
                        }
                        // Without an artifact URL the update is only reported, never downloaded.
                        if (planned.release.artifactUrl == null) {
                            val result = planned.toUpdateResult(payload)
                            state.value = result
                            return@save result
                        }
                        // This uses the caller's force flag, not the release's forced flag, so a
                        // dismissed forced release is also reported as up to date here.
                        if (
                            !force &&
                            prefs.preferences.getLong("dismissedVersionCode", 0L) ==
                            planned.release.versionCode
                        ) {
                            val terminal = UpToDateChecked(clock())
                            state.value = terminal
                            return@save terminal
                        }
                        download(planned, payload)
                    }
                }
                state.value
            }
        } ?: state.value

    @Suppress("LongParameterList")
    private fun reportInstallStatus(
        status: InstallStatus,
        detail: String,
        sessionId: Int?,
    ) {
        // Ignore callbacks that belong to a session other than the pending one.
        if (sessionId != null && sessionId != pendingId) return
        // Callbacks arriving outside the Installing state are ignored.
        val current = state.value as? Installing ?: return
        when (status) {
            InstallStatus.SUCCESS -> {
                val cached = apkFile(current.release)
                cached.delete()
                state.value = UpToDateChecked(clock())
            }

            InstallStatus.CANCELLED -> state.value =
                ErrorInfo(
                    FailureReason.InstallCancelled,
                    current.release,
                    current.forced,
                    detail,
                )

            InstallStatus.BLOCKED -> state.value =
                ErrorInfo(
                    FailureReason.InstallBlocked,
                    current.release,
                    current.forced,
                    detail,
                )

            InstallStatus.FAILED -> state.value =
                ErrorInfo(
                    FailureReason.InstallFailed,
                    current.release,
                    current.forced,
                    detail,
                )
        }
    }

    private fun verifyApk(file: File, release: FlavorRelease): String? {
        // The size is compared first, so a truncated file fails before it is hashed.
        if (file.length() != release.bytes) return "size"
        val actual =
            try {
                JsonDsl.sha256Hex(file)
            } catch (e: Exception) {
                return "unreadable"
            }
        // This is a plain string comparison, so both hex digests must use the same letter case.
        if (actual != release.sha256) return "sha256"
        val facts = try {
            archiveReader(file)
        } catch (e: Exception) {
            null
        }
        val installed = config.installed
        val allowed = config.trustedSources
        // If the installed signers cannot be read, the empty list ends in
        // CertDiffersFromInstalled.
        val installedSignerList =
            try {
                installedSigners()
            } catch (e: RuntimeException) {
                emptyList<String>()
            }
        val signerCheck: SignatureCheck? =
            when {
                facts == null -> SignatureCheck.Unreadable
                facts.packageName == null -> SignatureCheck.Unreadable
                facts.packageName != installed.packageName -> SignatureCheck.WrongPackage
                facts.versionCode != release.versionCode -> SignatureCheck.WrongVersion
                else -> {
                    // Fingerprints are normalized before any comparison, so formatting differences
                    // do not matter.
                    val signerList = facts.signerSha256
                        .map { normalizeFingerprint(it) }
                    when {
                        signerList.isEmpty() -> SignatureCheck.NoSigner

                        // More than one signer is rejected even when one of them is pinned.
                        signerList.size != 1 -> SignatureCheck.MultipleSigners

                        signerList.single() !in allowed -> SignatureCheck.CertNotPinned

                        // The inbound cert must also be the single cert
                        // registered for the installed package.
                        else -> {
                            val installedList = installedSignerList
                                .map { normalizeFingerprint(it) }
                            // The installed package must also have exactly one signer, and it must
                            // equal the inbound one.
                            if (installedList.size == 1 && installedList.single() == signerList.single()) {
                                null
                            } else {
                                SignatureCheck.CertDiffersFromInstalled
                            }
                        }
                    }
                }
            }
        // Null means every check passed. Otherwise the enum name becomes the failure detail.
        return signerCheck?.name
    }

    private companion object {
        /**
         * Group 1 is the version code and group 2 the extension. "priravex-update-120.part" gives
         * 120 and "part".
         */
        private val APK_FILE_PATTERN = Regex("^compono-update-(\\d+)\\.(apk|part)$")
    }
}
