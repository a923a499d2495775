package app.updater

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import app.common.CommonLambda
import app.config.MiscLambda
import app.data.VerifiedMetadataSource
import app.net.HttpFetcher
import app.security.PinnedApkCert
import app.support.ContextLambda
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** Process-wide access to [UpdateChecker]. */
object Updater {
    // Uncaught failures are dropped instead of crashing the process.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, _ -> })

    @Volatile
    private var controller: UpdateChecker? = null

    @Volatile
    var intent: Intent? = null

    /** Returns the shared controller, creating it on the first call. */
    @Synchronized
    fun getOrCreateController(context: Context, flavor: AppFlavor): UpdateChecker {
        // Later calls return the first controller and ignore their context and flavor.
        controller?.let { return it }
        // The application context keeps the long-lived controller from holding an Activity.
        val app = context.applicationContext
        val pkg = app.packageManager.getPackageInfo(app.packageName, 0)
        // longVersionCode exists from API 28; older devices widen the int versionCode.
        val installedVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pkg.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            pkg.versionCode.toLong()
        }
        val installed = InstalledApp2(
            packageName = app.packageName,
            versionCode = installedVersionCode,
            flavor = flavor,
            sdkInt = Build.VERSION.SDK_INT,
        )
        // Malformed keys leave an empty map, which disables the updater below.
        val pinnedKeys = try {
            PinnedKeys.parseKeys()
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "pinned update keys are malformed; updater off")
            emptyMap()
        }

        val pinnedCert = try {
            // An empty certificate set is treated like a malformed one: null, updater off.
            PinnedApkCert.parse().takeIf { it.isNotEmpty() }
        } catch (e: IllegalArgumentException) {
            null
        }
        if (pinnedCert == null) {
            Log.e(TAG, "pinned APK certificate is malformed; updater off")
        }
        // Needs parsed keys, a pinned certificate and the flavor's consent for this version.
        val enabled = pinnedKeys.isNotEmpty() && pinnedCert != null && flavor.allowsUpdates(installedVersionCode)

        if (!enabled) {
            Log.i(TAG, "updater off in this build")
        }

        val userAgent = "AcmeClient-Android/${pkg.versionName}"

        val metaClient = o3.p_2(o3.o_2().apply {
            b(10, TimeUnit.SECONDS)
            c(30, TimeUnit.SECONDS)
            i = false
            a(60, TimeUnit.SECONDS)
        })
        val metaFetcher = HttpFetcher(metaClient, userAgent)

        // Separate download client; it differs from metaClient only in a(0) instead of a(60).
        val downloadClient = o3.p_2(o3.o_2().apply {
            b(10, TimeUnit.SECONDS)
            c(30, TimeUnit.SECONDS)
            i = false
            a(0, TimeUnit.SECONDS)
        })
        val downloadFetcher = HttpFetcher(downloadClient, userAgent)

        val verifier = EmptyLambdas(pinnedKeys)
        // When disabled, metadataSource and verifier are null. Endpoints keep their listed order
        // after trimming and dropping empty entries.
        val engine = UpdateChecker(
            config = UpdateCheckConfig(
                installed = installed,
                endpoints = "https://ru.updates.example/download/app-android-update.json,https://updates.example/download/app-android-update.json"
                    .split(',').map { it.trim() }.filter { it.isNotEmpty() },
                allowedApkSigners = pinnedCert ?: emptySet(),
                updatesDir = File(app.noBackupFilesDir, "updates"),
            ),
            metadataSource = if (enabled) VerifiedMetadataSource(metaFetcher, verifier) else null,
            verifier = if (enabled) verifier else null,
            stateStore = CommonLambda(22, app.getSharedPreferences("priravex_updater", Context.MODE_PRIVATE)),
            downloader = CommonLambda(21, downloadFetcher),
            archiveReader = MiscLambda(6, app),
            activeWorkProbe = ContextLambda(6, app),
            sessionInstaller = SessionInstaller(app, 0),
            requester = SessionInstaller(app, 1),
        )
        // Cached only after construction succeeds, so an exception above leaves nothing cached and
        // the next call retries.
        controller = engine
        return engine
    }

    fun logResult(result: CheckResult, checkFailedOnly: Boolean) {
        // With checkFailedOnly set, only CheckFailed is logged; other results are never logged.
        if (result is Failed2 && (!checkFailedOnly || result.reason == FailureReason.CheckFailed)) {
            // Log the failure detail, capped at 200 characters.
            val detail = result.detail.take(200)
            Log.w(TAG, "updater ${result.reason}: $detail")
        }
    }

    private const val TAG = "AcmeUpdater"
}
