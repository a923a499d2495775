/*
 * Builds one UpdateChecker per process the first time it is asked for, from the app's package
 * info, pinned update keys and pinned APK certificate, then caches it. The checker gets a metadata
 * source only when updates are enabled, separate HTTP clients for metadata and downloads,
 * preferences, archive and signer readers, and installers. logResult turns FailedState results
 * into warning logs, optionally limited to CheckFailed.
 */
package app.updater

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import app.data.VerifiedMetadataSource
import app.net.HttpFetcher
import app.security.PinnedApkCert
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient

/** Process-wide access to [UpdateChecker]. */
object Updater {
    // Uncaught failures are dropped instead of crashing the process.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, _ -> })

    /**
     * Volatile so readers outside the lock see the instance set inside getOrCreateController.
     */
    @Volatile
    var controller: UpdateChecker? = null
        internal set

    @Volatile
    var lastIntent: Intent? = null

    /** Returns the shared controller, creating it on the first call. */
    @Synchronized
    fun getOrCreateController(context: Context, flavor: Flavor): UpdateChecker {
        // Because of this early return, the first caller's context and flavor fix the
        // configuration for the process.
        controller?.let { return it }
        val app = context.applicationContext
        val pkg = app.packageManager.getPackageInfo(app.packageName, 0)
        // longVersionCode exists from API 28 (P); older releases only have the int versionCode.
        val installedVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pkg.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            pkg.versionCode.toLong()
        }
        val installed = InstalledBuild(
            app.packageName,
            installedVersionCode,
            flavor,
            Build.VERSION.SDK_INT,
        )
        // Malformed keys leave an empty map, which makes enabled false below.
        val pinnedKeys = try {
            PinnedKeys.parseKeys()
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "pinned update keys are malformed; updater off")
            emptyMap()
        }

        val pinnedCert = try {
            // An empty parsed set becomes null, so it is treated like a parse failure and disables
            // updates.
            PinnedApkCert.parse().takeIf { it.isNotEmpty() }
        } catch (e: IllegalArgumentException) {
            null
        }
        if (pinnedCert == null) {
            Log.e(TAG, "pinned APK certificate is malformed; updater off")
        }
        // Updates need keys, a certificate and the flavor's approval of the installed version
        // code; if any one is missing, updates are off.
        val enabled = pinnedKeys.isNotEmpty() && pinnedCert != null && flavor.allowsUpdates(installedVersionCode)

        if (!enabled) {
            Log.i(TAG, "updater off in this build")
        }

        val userAgent = "AcmeClient-Android/${pkg.versionName}"

        val metaClient = OkHttpClient.Builder().apply {
            connectTimeout(10, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            // OkHttp will not follow redirects that switch between HTTP and HTTPS.
            followSslRedirects(false)
            // Caps a whole metadata call at 60 s, covering connect, request and body.
            callTimeout(60, TimeUnit.SECONDS)
        }.build()
        val metaFetcher = HttpFetcher(metaClient, userAgent)

        // Separate download client; it differs from metaClient only in callTimeout(0) (none) instead of 60 s.
        val downloadClient = OkHttpClient.Builder().apply {
            connectTimeout(10, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            followSslRedirects(false)
            // Large downloads can run for any length of time, as long as each read completes
            // within 30 s.
            callTimeout(0, TimeUnit.SECONDS)
        }.build()
        val downloadFetcher = HttpFetcher(downloadClient, userAgent)

        // The metadata source and the checker share this one parser.
        val verifier = UpdatePayloadParser(pinnedKeys)
        // When disabled, the endpoint is null. Endpoints keep their listed order
        // after trimming and dropping empty entries.
        val engine = UpdateChecker(
            config = UpdateCheckConfig(
                installed,
                ArrayList("https://ru.updates.example/download/app-android-update.json,https://updates.example/download/app-android-update.json"
                    .split(',').map { it.trim() }.filter { it.isNotEmpty() }),
                pinnedCert ?: emptySet<String>(),
                File(app.noBackupFilesDir, "updates"),
            ),
            prefs = PrefsStore(app.getSharedPreferences("priravex_updater", Context.MODE_PRIVATE)),
            endpoint = if (enabled) VerifiedMetadataSource(metaFetcher, verifier) else null,
            verifier = verifier,
            downloader = downloadFetcher::open,
            archiveReader = { readArchiveFacts(app, it) },
            installedSigners = { installedSigners(app) },
            installer = SessionInstaller(app),
            installerFallback = SessionInstaller(app),
        )
        // Stored before returning, so later calls take the early return.
        controller = engine
        return engine
    }

    fun logResult(result: UpdateState?, checkFailedOnly: Boolean) {
        // With checkFailedOnly, only CheckFailed is logged; otherwise any FailedState is logged;
        // null and other states are ignored.
        if (result is FailedState && (!checkFailedOnly || result.reason == FailureReason.CheckFailed)) {
            // Log the failure detail, capped at 200 characters.
            val detail = result.detail.take(200)
            Log.w(TAG, "updater ${result.reason}: $detail")
        }
    }

    private const val TAG = "AcmeUpdater"
}
