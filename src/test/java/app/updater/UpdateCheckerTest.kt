/*
 * Runs UpdateChecker under Robolectric against UpdateServer, which publishes a signed metadata
 * envelope and an archive. The tests follow the checker's state through offers, dismissal,
 * verification failures, install permission, the install session and the installer's answer.
 * checker builds the checker with UpdateServer's key and a hash of the test's certificate pinned,
 * and registers it as Updater.controller, so the worker and InstallResultReceiver reach that same
 * instance. HeldSession keeps the commit's status receiver so a test can answer later, and archive
 * tells the package manager what a downloaded file contains.
 */
package app.updater

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Build
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import app.data.VerifiedMetadataSource
import app.net.HttpFetcher
import app.util.toHex
import com.priravex.vpn.tv.TvActivity
import com.priravex.vpn.updater.InstallResultReceiver
import com.priravex.vpn.updater.UpdateCheckWorker
import java.io.File
import java.security.MessageDigest
import java.util.Base64
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPackageInstaller
import org.robolectric.shadows.ShadowLooper
import stubs.UpdateServer

/**
 * A session whose commit waits for an answer, as the system's installer does; Robolectric's answers at once, with no
 * status. Set for every test in robolectric.properties, so that the tests share one sandbox (and one StubHttps).
 */
@Implements(PackageInstaller.Session::class)
class HeldSession : ShadowPackageInstaller.ShadowSession() {
    /**
     * Keeps the receiver instead of answering, so the install stays in Installing until the test
     * sends a status through it.
     */
    @Implementation
    override fun commit(statusReceiver: IntentSender) {
        HeldSession.statusReceiver = statusReceiver
    }

    companion object {
        /**
         * Kept in the companion object so the test can reach the receiver of the last commit.
         */
        var statusReceiver: IntentSender? = null
    }
}

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The port comes from the stubs.port system property and defaults to 443.
     */
    private val metadataUrl = "https://updates.example:${System.getProperty("stubs.port", "443")}/download/app-android-update.json"
    /**
     * The fixed seeds give the same archive bytes and the same certificate in every run.
     */
    private val apk = Random(6).nextBytes(3000)

    /** The test's own signing certificate, held by the installed app and by the archive that the stand-in serves. */
    private val cert = Signature(Random(7).nextBytes(400))
    private val signing = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(cert)) }

    @Before
    fun setUp() {
        UpdateServer.start()
        // Cleared so that a test which builds no checker of its own does not see one from an
        // earlier test; checker sets it again.
        Updater.controller = null
        // The installed app gets the same signing certificate as the archives, so the two sets of
        // signers match.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo = signing
        // Installs start out forbidden, and the tests that reach the install step allow them.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
    }

    /** The checker that Updater builds, with the stand-in's key and the test's certificate pinned instead. */
    private fun checker(installedVersionCode: Long, keys: Map<String, ByteArray> = mapOf(UpdateServer.keyId to UpdateServer.publicKey)): UpdateChecker {
        val fetcher = HttpFetcher(OkHttpClient(), "test")
        val verifier = UpdatePayloadParser(keys)
        // The pin is the hex form of the SHA-256 of the certificate's bytes.
        val pinnedCert = MessageDigest.getInstance("SHA-256").digest(cert.toByteArray()).toHex()
        // The installed version code is what offers are compared against. Downloads go to updates
        // under noBackupFilesDir, the same folder that archive and the start-up test use.
        val config = UpdateCheckConfig(
            InstalledBuild(app.packageName, installedVersionCode, Flavor.TV, Build.VERSION.SDK_INT),
            arrayListOf(metadataUrl), setOf(pinnedCert), File(app.noBackupFilesDir, "updates"),
        )
        // Every checker uses the same preferences file, so state such as a dismissal carries over
        // to a checker built later in the same test.
        return UpdateChecker(
            config, PrefsStore(app.getSharedPreferences("priravex_updater", Context.MODE_PRIVATE)),
            VerifiedMetadataSource(fetcher, verifier), verifier, fetcher::open,
            { readArchiveFacts(app, it) }, { installedSigners(app) }, SessionInstaller(app), SessionInstaller(app),
        ).also { Updater.controller = it }
    }

    /** What the package manager reads from the downloaded archive. */
    private fun archive(versionCode: Long) = shadowOf(app.packageManager).setPackageArchiveInfo(
        File(app.noBackupFilesDir, "updates/priravex-update-$versionCode.apk").absolutePath,
        PackageInfo().apply { packageName = app.packageName; longVersionCode = versionCode; signingInfo = signing },
    )

    @Test
    fun aNewerReleaseIsOfferedAnOlderOneIsUpToDateAndLaterHidesTheOffer() = runBlocking {
        // Version 5 is published while version 4 is installed, so the check must offer it.
        UpdateServer.publish(apk, 5)
        val checker = checker(4)
        checkAndLog(checker)
        val offer = checker.stateView.value as Available
        assertEquals(5L, offer.release.versionCode)
        // Release notes are keyed by language.
        assertEquals("Version 5", offer.notes["en"])

        // "Later" is remembered: the offer restored from the cache at the next start stays hidden.
        checker.dismiss()
        // A new checker over the same preferences stands for the next start; after reset it brings
        // back the cached offer, still dismissed.
        val restarted = checker(4)
        restarted.reset()
        assertTrue((restarted.stateView.value as Available).dismissed)

        // A release older than the installed version 4 gives UpToDateChecked instead of an offer.
        UpdateServer.publish(apk, 3, issuedAt = "2025-06-02T12:00:00Z")
        checkAndLog(restarted)
        assertTrue(restarted.stateView.value is UpToDateChecked)
    }

    @Test
    fun atStartOnlyNewerDownloadsAreKeptAndTheStateLeavesChecking() = runBlocking {
        val dir = File(app.noBackupFilesDir, "updates").apply { mkdirs() }
        // Leftover downloads: one for the installed version, one newer archive, and one partial
        // file.
        val files = listOf("priravex-update-4.apk", "priravex-update-5.apk", "priravex-update-5.part").map { File(dir, it).apply { writeText("x") } }
        val now = System.currentTimeMillis()
        // A check and an attempt recorded just now mean that no check is due at start.
        app.getSharedPreferences("priravex_updater", Context.MODE_PRIVATE).edit().putLong("lastCheckAtMs", now).putLong("lastAttemptAtMs", now).apply()
        val checker = checker(4)
        checkThenInstall(checker) // no check is due
        assertEquals(IdleState, checker.stateView.value)
        // Only the newer complete archive is kept; the file for the installed version and the
        // partial file are deleted.
        assertEquals(listOf(false, true, false), files.map { it.exists() })
    }

    @Test
    fun theAppsRealPinsAndATamperedPayloadAreRefused() = runBlocking {
        UpdateServer.publish(apk, 5)
        // The app's own pinned keys do not include the key UpdateServer signs with, so the check
        // fails with UnknownKey.
        val withRealPins = checker(4, PinnedKeys.parseKeys())
        checkAndLog(withRealPins)
        assertTrue((withRealPins.stateView.value as FailedState).detail.contains("UnknownKey"))

        // The same signature over a payload that offers another versionCode.
        val envelope = Json.parseToJsonElement(String(UpdateServer.envelope)).jsonObject
        val payload = String(Base64.getDecoder().decode(envelope.getValue("payload").jsonPrimitive.content))
        // Changing the version inside the base64 payload while keeping the signature must fail
        // with BadSignature, which shows that the signature covers the payload.
        val tampered = Base64.getEncoder().encodeToString(payload.replace("\"versionCode\":5", "\"versionCode\":6").toByteArray())
        // The changed envelope replaces the published one for the next fetch.
        UpdateServer.envelope = JsonObject(envelope + ("payload" to JsonPrimitive(tampered))).toString().toByteArray()
        val checker = checker(4)
        checkAndLog(checker)
        assertTrue((checker.stateView.value as FailedState).detail.contains("BadSignature"))
    }

    @Test
    fun theDownloadIsVerifiedInstalledAfterThePermissionAndItsResultReported() = runBlocking {
        UpdateServer.publish(apk, 5)
        archive(5)
        val checker = checker(4)
        checkAndLog(checker)
        // The scheduled run stops at NeedsPermission because setUp forbade installs.
        scheduledRunner(checker)
        assertTrue(checker.stateView.value is NeedsPermission)

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Once installs are allowed, the permission run commits a session, and HeldSession holds
        // back the answer, so the state stays Installing.
        permissionRunner(checker)
        assertTrue(checker.stateView.value is Installing)
        val session = checker.installSessionId!!
        // The app has exactly one session, and it is the one the checker recorded.
        assertEquals(listOf(session), app.packageManager.packageInstaller.mySessions.map { it.sessionId })

        // The installer answers through the receiver that the session was committed with.
        val answer = Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
        HeldSession.statusReceiver!!.sendIntent(app, 0, answer.putExtra(PackageInstaller.EXTRA_SESSION_ID, session), null, null)
        // The broadcast reaches the receiver on the main looper, so the looper must be idled
        // before the state is read.
        ShadowLooper.idleMainLooper()
        assertTrue(checker.stateView.value is UpToDateChecked)
        // A successful install also deletes the downloaded archive.
        assertFalse(File(app.noBackupFilesDir, "updates/priravex-update-5.apk").exists())
    }

    @Test
    fun theReceiverDropsOtherSessionsAndTellsACancelFromABlock() {
        val checker = checker(4)
        val release = FlavorRelease(Flavor.TV, 5, "1.0.5", 26, 0, "0".repeat(64), 10, arrayListOf<String>())
        fun answer(session: Int, status: Int, message: String = ""): UpdateState {
            // Each answer starts from Installing, so its result does not depend on the answer
            // before it.
            checker.state.value = Installing(release, false)
            val intent = Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, session).putExtra(PackageInstaller.EXTRA_STATUS, status)
            InstallResultReceiver().onReceive(app, intent.putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message))
            return checker.stateView.value
        }
        // Only session 7 is expected, so an answer for session 6 leaves the state as it was.
        checker.pendingId = 7
        assertTrue(answer(6, PackageInstaller.STATUS_SUCCESS) is Installing)
        // The same aborted status means a cancel when it comes with no message, and a block when
        // the message names a verification failure.
        assertEquals(FailureReason.InstallCancelled, (answer(7, PackageInstaller.STATUS_FAILURE_ABORTED) as FailedState).reason)
        val verification = answer(7, PackageInstaller.STATUS_FAILURE_ABORTED, "INSTALL_FAILED_VERIFICATION_FAILURE")
        assertEquals(FailureReason.InstallBlocked, (verification as FailedState).reason)
    }

    @Test
    fun anApkThatDoesNotMatchTheSignedHashIsRefused() = runBlocking {
        UpdateServer.publish(apk, 5)
        // The served bytes are reversed after publishing, so the hash in the signed metadata still
        // describes the original archive.
        UpdateServer.apk = apk.reversedArray()
        archive(5)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val checker = checker(4)
        checkAndLog(checker)
        scheduledRunner(checker)
        val failed = checker.stateView.value as FailedState
        // A hash mismatch is reported as VerificationFailed with detail sha256, and no install
        // session is opened.
        assertEquals(FailureReason.VerificationFailed to "sha256", failed.reason to failed.detail)
        assertTrue(app.packageManager.packageInstaller.mySessions.isEmpty())
    }

    @Test
    fun theBackgroundWorkerRunsTheCheck() = runBlocking {
        UpdateServer.publish(apk, 5)
        val checker = checker(4)
        // The worker reads the flavor from the same preferences, and the check it runs shows up on
        // the checker registered above.
        app.getSharedPreferences("priravex_updater", Context.MODE_PRIVATE).edit().putString("flavor", "tv").apply()
        val result = TestListenableWorkerBuilder<UpdateCheckWorker>(app).build().doWork()
        assertEquals(ListenableWorker.Result.success(), result)
        assertTrue(checker.stateView.value is Available)
    }

    @Test
    fun withTheAppsRealPinsTheAppShowsDisabledAndSchedulesNoWork() {
        assertEquals("1.0", app.packageManager.getPackageInfo(app.packageName, 0).versionName)
        // The system creates the manifest's providers as the process starts, Robolectric when one is first resolved:
        // androidx.startup's provider starts WorkManager.
        app.contentResolver.acquireContentProviderClient("com.priravex.vpn.androidx-startup")!!.close()
        // Starting TvActivity creates Updater.controller with the app's real pins instead of the
        // test's.
        Robolectric.buildActivity(TvActivity::class.java).setup()
        val controller = Updater.controller!!
        // With no endpoint the controller is disabled, and no unique update-check work is queued.
        assertNull(controller.endpoint)
        assertEquals(DisabledState, controller.stateView.value)
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("update-check").get().isEmpty())
    }
}
