/*
 * Bumps a shared Compose counter on each package install or uninstall broadcast.
 */
package com.priravex.vpn.core.ui.components

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableIntState

internal class InstalledAppsReceiver(
    private val generation: MutableIntState,
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Updates arrive flagged as replacing, so skipping them leaves only real installs and
        // uninstalls.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) return
        generation.intValue++
    }
}
