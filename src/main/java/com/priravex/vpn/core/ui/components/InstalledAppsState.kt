/*
 * Exposes the device's installed apps as Compose state that starts null and refills whenever
 * packages change. A receiver, registered for the composition's lifetime, increments a generation
 * counter. The load effect is keyed on that counter, so each increment restarts it and reloads the
 * list off the main thread.
 */
package com.priravex.vpn.core.ui.components

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.priravex.vpn.core.InstalledApp
import com.priravex.vpn.core.InstalledApps
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Remembers the installed-app list, reloading when packages change. */
@Composable
fun rememberInstalledApps(): State<List<InstalledApp>?> {
    val context = LocalContext.current
    val state = remember { mutableStateOf<List<InstalledApp>?>(null) }
    val generation = remember { mutableIntStateOf(0) }
    // Keyed on context, so a new context unregisters the old receiver and registers a fresh one.
    DisposableEffect(context) { context.registerPackageReceiver(generation, this) }
    LaunchedEffect(generation.intValue) {
        // A failed load yields an empty list, so null keeps meaning not loaded yet. The previous
        // list stays visible while a reload runs.
        state.value = withContext(Dispatchers.IO) { runCatching { InstalledApps.load(context) }.getOrDefault(emptyList()) }
    }
    return state
}

private fun Context.registerPackageReceiver(
    generation: MutableIntState,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    val receiver = InstalledAppsReceiver(generation)
    val filter = IntentFilter().apply {
        addAction(Intent.ACTION_PACKAGE_ADDED)
        addAction(Intent.ACTION_PACKAGE_REMOVED)
        // Package broadcasts carry a package URI, so without this scheme the filter would match
        // none of them.
        addDataScheme("package")
    }
    registerReceiver(receiver, filter)
    return scope.onDispose { runCatching { unregisterReceiver(receiver) } }
}
