/*
 * Builds the core: one IO coroutine scope is shared by the repository, the VPN controller and
 * three background jobs. These jobs load routing rules, prune bypass entries for uninstalled apps
 * once settings load, and disconnect the tunnel when the subscription is gone.
 */
package com.priravex.vpn.core

import android.content.Context
import app.config.RoutingRulesStore
import com.priravex.vpn.shared.SubscriptionService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import app.vpn.state.RepositoryProvider
import java.io.File

fun createCore(context: Context): PriravexCore {
    // SupervisorJob keeps one failing child from cancelling the others, and the empty handler
    // swallows uncaught exceptions from launched jobs.
    val scopeContext = SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }
    val scope = CoroutineScope(scopeContext)
    val stateStore = RepositoryProvider.get(context)
    val service = SubscriptionService()
    val routingDir = File(context.filesDir, "routing")
    val routing = RoutingRulesStore({ routingDir }, OkHttpClient())
    val repository =
        RealRepository(
            store = stateStore,
            fetcher = object : SubscriptionFetcher { override suspend fun fetch(url: String) = service.fetchSubscription(url) },
            prober = TlsHandshakeProber(),
            settingsStorage = PrefsSettingsStorage(
                context.getSharedPreferences("priravex_settings", Context.MODE_PRIVATE)
            ),
            scope = scope,
        )
    val vpn =
        RealVpnController(
            repository = repository,
            stateStore,
            launcher = AndroidServiceLauncher(context),
            routingRules = routing::current,
            scope = scope,
            ownPackage = context.packageName,
        )
    // Loads routing rules without forcing a refresh; the controller reads them later via
    // routing::current.
    scope.launch { routing.getSmartRoutingRules(forceRefresh = false) }
    scope.launch {
        // Pruning waits for loading, so it checks the stored bypass list.
        repository.awaitLoaded()
        val packageManager = context.packageManager
        // Pruning failures are swallowed.
        try {
            BypassPickCleanup(
                current = { repository.settings.value },
                update = { repository.updateSettings(it) },
                isInstalled = { InstalledPackages.isInstalled(packageManager, it) },
            ).pruneMissing()
        } catch (e: Throwable) {
        }
    }
    scope.launch {
        // Runs for the scope's lifetime: None while Connected triggers disconnect; None while
        // Disconnected does nothing.
        repository.subscription.collect { state ->
            if (state is SubscriptionState.None &&
                vpn.state.value !is TunnelState.Disconnected) {
                vpn.disconnect()
            }
        }
    }
    return RealCore(repository, vpn)
}
