/*
 * Drives the self-update flow: restoring a cached signed offer, deciding when to check, preparing
 * the download directory, verifying a downloaded APK and installing it. All progress is published
 * through one MutableStateFlow of UpdateState, which each step overwrites and which stateView
 * exposes read-only. initialize() must run first; it prunes the cache directory and, only while
 * the state is still CheckingState, replaces it with Idle or a re-verified Available offer.
 * installDownloaded() moves the state to Installing, and reportInstallStatus() settles it only
 * while it is still Installing and the session id matches the one recorded during install. Check
 * timing and dismissals persist in prefs.
 */
package app.updater

import app.security.normalizeFingerprint
import java.io.File
import java.util.Base64
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * Downloading, archive parsing and installed-signer lookup are passed in as functions, so
 * verifyApk and the install path depend only on what those functions return or throw.
 */
class UpdateChecker(
    internal val config: UpdateCheckConfig,
    internal val prefs: PrefsStore,
    internal val endpoint: Endpoint?,
    private val verifier: UpdatePayloadParser,
    internal val downloader: (String) -> StreamHandle,
    private val archiveReader: (File) -> ArchiveFacts?,
    private val installedSigners: () -> List<String>,
    internal val installer: SessionInstaller,
    internal val installerFallback: SessionInstaller,
) {
    /**
     * Wall-clock milliseconds, read by shouldCheckForUpdate and stamped into UpToDateChecked after
     * a successful install.
     */
    internal val clock: () -> Long = { System.currentTimeMillis() }
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    internal val lock = Mutex()
    /**
     * The initial CheckingState tells initialize() that the cached envelope has not been restored
     * yet. Without an endpoint the checker starts and stays disabled.
     */
    @JvmField
    internal val state = MutableStateFlow<UpdateState>(
        if (endpoint == null) DisabledState else CheckingState,
    )
    val stateView: StateFlow<UpdateState> = state.asStateFlow()
    /**
     * Set to the notes of the most recently built offer by toUpdateResult.
     */
    @Volatile private var lastMetadata: Any = emptyMap<Any, Any>()

    /**
     * Makes initialize() do its pruning and restore at most once per instance; later calls return
     * immediately.
     */
    private var cleanedUp = false
    /**
     * Delegates to InstallTracker.lastSession, so the pending session id is stored there rather
     * than in this instance.
     */
    internal var pendingId: Int? by InstallTracker::lastSession
    val installSessionId: Int? get() = pendingId

    @Suppress("LongMethod")
    internal fun installDownloaded(release: FlavorRelease, forced: Boolean): UpdateState {
        val file = apkFile(release)
        if (!file.isFile) {
            val error = FailedState(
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
            // A rejected file is deleted, so a later call to installDownloaded finds it missing
            // and reports DownloadFailed.
            file.delete()
            val error =
                FailedState(
                    FailureReason.VerificationFailed,
                    release,
                    forced,
                    verificationFailure,
                )
            state.value = error
            return state.value
        }
        val installingState = Installing(release, forced)
        // Installing is published before install() is called, because reportInstallStatus ignores
        // every callback unless the state is Installing.
        state.value = installingState
        val outcome =
            try {
                // The session id is held before commit, so its result broadcast is matched.
                installer.install(file, release.sha256, release.bytes) { id -> pendingId = id }
            } catch (e: Exception) {
                // A thrown exception becomes a Failed outcome carrying only the exception's class
                // name, which maps to InstallFailed below.
                Failed("install: ${e.javaClass.simpleName}")
            }
        when (outcome) {
            Installed -> Unit // the final state is set by the install callback
            is Failed -> state.value =
                FailedState(
                    FailureReason.InstallFailed,
                    release,
                    forced,
                    outcome.detail,
                )
        }
        // After a successful hand-off this is still Installing, unless reportInstallStatus has
        // already replaced it.
        return state.value
    }

    /**
     * Deletes each matching .apk or .part file whose version code differs from release, and leaves
     * files outside the name pattern alone. If the directory cannot be listed, it returns without
     * doing anything. Example: for release 43, the update files for 42 and 44 are deleted, while
     * both the 43 .apk and the 43 .part stay.
     */
    private fun deleteStaleFiles(release: FlavorRelease) {
        val children = config.cacheDir.listFiles() ?: return
        for (file in children) {
            val name = file.name
            val match = APK_FILE_PATTERN.find(name)
            val versionCode = match?.groupValues?.get(1)?.toLongOrNull()
            if (versionCode != null && versionCode != release.versionCode) {
                file.delete()
            }
        }
    }

    @Suppress("ReturnCount")
    internal fun initialize() {
        if (cleanedUp) return
        cleanedUp = true
        // A null listing skips pruning. Unlike deleteStaleFiles, this pass also deletes files
        // outside the name pattern and every .part file.
        val children = config.cacheDir.listFiles()
        val installed = config.installed
        // Drop partial downloads, unknown files and APKs not newer than the
        // installed build.
        children?.forEach { file ->
            val name = file.name
            val match = APK_FILE_PATTERN.find(name)
            val versionCode = match?.groupValues?.get(1)?.toLongOrNull()
            // With installed versionCode 42, "priravex-update-42.apk" and "priravex-update-43.part"
            // are deleted. "priravex-update-43.apk" is kept.
            val isStaleApk =
                match == null
                    || versionCode == null
                    || versionCode <= installed.versionCode
                    || match.groupValues[2] == "part"
            if (isStaleApk) file.delete()
        }
        // Restore the cached envelope into the state flow. Re-verify so a
        // tampered prefs file cannot put a forged Available result onto the UI.
        if (endpoint == null) return
        val current = state.value
        // Once the state has left CheckingState, the cached offer is not restored over it.
        if (current !is CheckingState) return
        // Idle unless a cached offer is restored below.
        state.value = IdleState
        // Without a cached envelope, the state stays Idle.
        val b64 = prefs.preferences.getString(
            "cachedEnvelope",
            null,
        ) ?: return
        val bytes =
            try {
                Base64.getDecoder().decode(b64)
            } catch (e: IllegalArgumentException) {
                // Undecodable Base64 is dropped via clearCached, and the state stays Idle.
                prefs.clearCached(null)
                return
            }
        val verified = verifier.verifyEnvelope(bytes)
        // Any verification result other than Ok clears the cache in the same way.
        if (verified !is Ok) {
            prefs.clearCached(null)
            return
        }
        // Negative values, including the -1 default when the key is absent, become null before
        // being passed to UpdatePolicy.decide.
        val lastIssuedAt =
            prefs.preferences.getLong(
                "lastAcceptedIssuedAt",
                -1L,
            ).takeIf { it >= 0 }
        val payload = verified.payload
        val planned = UpdatePolicy.decide(payload, installed, lastIssuedAt)
        // Only an AvailableResult is restored; any other decision against the installed build also
        // clears the cache.
        if (planned !is AvailableResult) {
            prefs.clearCached(null)
            return
        }
        state.value =
            planned.toUpdateResult(
                payload,
            )
    }

    /**
     * Returns true only when both gates pass. The check gate opens if no check time is stored, the
     * clock went backwards, or checkIntervalMs has elapsed. The retry gate opens in the same way
     * for lastAttemptAtMs and retryIntervalMs, and also when the last attempt is not later than
     * the last check. Example: with a 24 h check interval and a 1 h retry interval, a check 25 h
     * ago and an attempt 30 min ago give false; 2 h after that attempt, the result is true.
     */
    fun shouldCheckForUpdate(): Boolean {
        val now = clock()
        if (endpoint == null) return false
        val sinceTerminal = now - prefs.preferences.getLong("lastCheckAtMs", 0L)
        val sinceRetry = now - prefs.preferences.getLong("lastAttemptAtMs", 0L)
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
     * Finished downloads use only this .apk name; the cleanup pattern also recognises the .part
     * form.
     */
    internal fun apkFile(release: FlavorRelease): File =
        File(config.cacheDir, "priravex-update-${release.versionCode}.apk")

    @Suppress("UNCHECKED_CAST")
    internal fun AvailableResult.toUpdateResult(
        payload: UpdatePayload,
    ): Available {
        lastMetadata = payload.notes
        val allowDismissal = !forced
        val isDismissed =
            allowDismissal &&
                prefs.preferences.getLong("dismissedVersionCode", 0L) == release.versionCode
        return Available(
            release = release,
            forced = forced,
            notes = payload.notes as Map<String, String>,
            dismissed = isDismissed,
        )
    }

    /**
     * Runs the check on [dispatcher]. [force] skips the check/retry interval gate. When the work
     * yields no result, the current state is returned.
     */
    suspend fun checkForUpdate(force: Boolean): UpdateState =
        withContext(dispatcher) {
            check(force) ?: state.value
        }

    /** Cached files of other versions than [release] go, so only its download is kept. */
    internal fun prepareDownload(release: FlavorRelease) {
        // mkdirs comes first so that listing the directory in deleteStaleFiles can succeed on a
        // fresh cache.
        config.cacheDir.mkdirs()
        deleteStaleFiles(release)
    }

    /** "Later" on an offer that is not forced: its version is remembered and the card hides. */
    fun dismiss() {
        // Any state other than Available makes this a no-op, as does a forced offer.
        val offer = state.value as? Available ?: return
        if (offer.forced) return
        // The persisted version code is what toUpdateResult compares against when the offer is
        // built again.
        prefs.preferences.edit().putLong("dismissedVersionCode", offer.release.versionCode).apply()
        state.value = offer.copy(dismissed = true)
    }

    @Suppress("LongParameterList")
    fun reportInstallStatus(
        status: InstallOutcome,
        detail: String,
        sessionId: Int?,
    ) {
        // Ignore callbacks that belong to a session other than the pending one.
        if (sessionId != null && sessionId != pendingId) return
        val current = state.value as? Installing ?: return
        when (status) {
            InstallOutcome.Success -> {
                val cached = apkFile(current.release)
                cached.delete()
                state.value = UpToDateChecked(clock())
            }

            InstallOutcome.Cancelled -> state.value =
                FailedState(
                    FailureReason.InstallCancelled,
                    current.release,
                    current.forced,
                    detail,
                )

            InstallOutcome.Blocked -> state.value =
                FailedState(
                    FailureReason.InstallBlocked,
                    current.release,
                    current.forced,
                    detail,
                )

            InstallOutcome.Failed -> state.value =
                FailedState(
                    FailureReason.InstallFailed,
                    current.release,
                    current.forced,
                    detail,
                )
        }
    }

    /**
     * Returns null when every check passes, otherwise a short reason string. Checks run in this
     * order: size, SHA-256 over the whole file, archive facts, package name, version code, then
     * signer. There must be exactly one signer, listed in trustedSources and equal to the
     * installed package's single certificate, all compared after normalizeFingerprint. Example: a
     * file with the right size and hash whose archive carries two signers returns
     * "MultipleSigners".
     */
    internal fun verifyApk(file: File, release: FlavorRelease): String? {
        if (file.length() != release.bytes) return "size"
        val actual =
            try {
                FileDigest.sha256Hex(file)
            } catch (e: Exception) {
                // A read failure while hashing returns "unreadable" instead of throwing into
                // installDownloaded.
                return "unreadable"
            }
        if (actual != release.sha256) return "sha256"
        val facts = try {
            archiveReader(file)
        } catch (e: Exception) {
            // A parse failure is treated like missing facts and reported as Unreadable.
            null
        }
        val installed = config.installed
        val allowed = config.trustedSources
        val installedSignerList =
            try {
                installedSigners()
            } catch (e: RuntimeException) {
                // A failed lookup yields an empty list, which ends in CertDiffersFromInstalled if
                // the earlier signer checks pass.
                emptyList<String>()
            }
        val signerCheck: SignatureCheck? =
            when {
                facts == null -> SignatureCheck.Unreadable
                facts.packageName == null -> SignatureCheck.Unreadable
                facts.packageName != installed.packageName -> SignatureCheck.WrongPackage
                facts.versionCode != release.versionCode -> SignatureCheck.WrongVersion
                else -> {
                    val signerList = facts.signerSha256
                        .map { normalizeFingerprint(it) }
                    when {
                        signerList.isEmpty() -> SignatureCheck.NoSigner

                        signerList.size != 1 -> SignatureCheck.MultipleSigners

                        signerList.single() !in allowed -> SignatureCheck.CertNotPinned

                        // The inbound cert must also be the single cert
                        // registered for the installed package.
                        else -> {
                            val installedList = installedSignerList
                                .map { normalizeFingerprint(it) }
                            // An installed package with zero or several certificates also fails
                            // here, since a match against its one certificate is required.
                            if (installedList.size == 1 && installedList.single() == signerList.single()) {
                                null
                            } else {
                                SignatureCheck.CertDiffersFromInstalled
                            }
                        }
                    }
                }
            }
        // The enum constant's name is the returned reason, such as "CertNotPinned".
        return signerCheck?.name
    }

    private companion object {
        /**
         * Group 1 is the version code and group 2 the extension. "priravex-update-120.part" gives
         * 120 and "part".
         */
        private val APK_FILE_PATTERN = Regex("^priravex-update-(\\d+)\\.(apk|part)$")
    }
}
