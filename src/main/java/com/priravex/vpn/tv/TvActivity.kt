package com.priravex.vpn.tv

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.priravex.vpn.core.PriravexCore
import com.priravex.vpn.updater.UpdateCheckWorker
import kotlinx.coroutines.launch
import app.updater.Flavor
import app.updater.resumePendingInstall
import app.updater.NeedsPermission
import app.updater.Updater
import app.vpn.ui.ImportScreen
import app.vpn.ui.TvApp
import com.priravex.vpn.core.ui.theme.PriravexTheme
import java.util.concurrent.TimeUnit

/** Launcher activity of the TV build; the data of a VIEW intent is handed to the UI. */
class TvActivity : ComponentActivity() {

    private val intentData = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read on every create, so a recreated activity keeps showing the import of its VIEW data.
        intentData.value = intent?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

        val core = PriravexCore.get(applicationContext)

        val appContext = applicationContext
        // UpdateCheckWorker reads this "flavor" value to pick its controller. If it is missing or
        // matches no Flavor key, the background check does nothing.
        appContext.getSharedPreferences("priravex_updater", Context.MODE_PRIVATE)
            .edit()
            .putString("flavor", "tv")
            .apply()
        val controller = Updater.getOrCreateController(appContext, Flavor.TV)
        if (controller.endpoint != null) {
            // Background check every six hours, only with a network connection.
            val request = PeriodicWorkRequestBuilder<UpdateCheckWorker>(6, TimeUnit.HOURS)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                )
                .build()
            // With UPDATE, calling this on every onCreate keeps a single "update-check" work and
            // updates its request in place.
            WorkManager.getInstance(appContext).enqueueUniquePeriodicWork(
                "update-check",
                ExistingPeriodicWorkPolicy.UPDATE,
                request,
            )
            // One immediate check as well, so the first result doesn't wait for the periodic
            // worker.
            Updater.scope.launch { controller.checkForUpdate(force = false) }
        }

        setContent {
            PriravexTheme {
                val source = intentData.value
                if (source != null) {
                    ImportScreen(core, source, onDone = { finish() })
                } else {
                    TvApp(core)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later getIntent calls return this intent rather than the launching one.
        setIntent(intent)
        // Only VIEW intents with data switch to the import screen. Other intents leave the current
        // screen as it is.
        intent.takeIf { it.action == Intent.ACTION_VIEW }?.dataString?.let {
            intentData.value = it
        }
    }

    // An update that was waiting on the install permission is picked back up here.
    override fun onResume() {
        super.onResume()
        val controller = Updater.controller ?: return
        // Only an install waiting on NeedsPermission is resumed. Any other state is left to the
        // controller.
        if (controller.stateView.value is NeedsPermission) {
            Updater.scope.launch { controller.resumePendingInstall() }
        }
    }

}
