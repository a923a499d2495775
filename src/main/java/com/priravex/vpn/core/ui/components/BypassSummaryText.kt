/*
 * Turns the bypass summary from BypassApps into a localized string, choosing a resource by the
 * kind of summary and passing its count where the string shows one.
 */
package com.priravex.vpn.core.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.priravex.vpn.core.AppSettings
import com.priravex.vpn.core.BypassApps
import com.priravex.vpn.core.R

/**
 * Summary text for the app bypass setting.
 */
@Composable
fun bypassSummaryText(settings: AppSettings): String {
    val summary = BypassApps.summary(settings, LocalContext.current.packageName)
    return when (summary) {
        BypassApps.Summary.None -> stringResource(R.string.bypass_entry_none)
        is BypassApps.Summary.Picks -> stringResource(R.string.bypass_entry_count, summary.count)
        is BypassApps.Summary.Preset -> if (summary.extraPicks == 0) {
            stringResource(R.string.bypass_entry_preset)
        } else {
            stringResource(R.string.bypass_entry_preset_plus, summary.extraPicks)
        }
    }
}
