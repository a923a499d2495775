/*
 * Builds the bypass settings screen and the card composable that AppBypassItem uses. The screen
 * collects the repository settings, the installed apps and the system lockdown flag. It hands
 * them, together with a shared pendingJob holder, to PresetListContent to fill a LazyColumn.
 * applySettings updates the repository and restarts a DelayedSettingsApply job, and leaving the
 * screen cancels whatever job is still pending.
 */
@file:JvmName("BypassSettingsScreen")

package app.vpn.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.priravex.vpn.core.AppListFilter
import com.priravex.vpn.core.AppResources
import com.priravex.vpn.core.AppSettings
import com.priravex.vpn.core.PriravexCore
import com.priravex.vpn.core.PriravexRepository
import com.priravex.vpn.core.R
import com.priravex.vpn.core.ui.components.rememberInstalledApps
import com.priravex.vpn.core.ui.components.rememberSystemLockdown
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
internal fun BypassSettingsScreen(
  core: PriravexCore,
  onBack: () -> Unit,
) {
  val repo = core.repository
  val settings = repo.settings.collectAsState()
  val scope = rememberCoroutineScope()
  val focusRequester = remember { FocusRequester() }

  val apps by rememberInstalledApps()
  val vpnLocked = rememberSystemLockdown()
  // Stays 0 while apps is null. It is recounted only when the apps list changes.
  val ruPresetCount = remember(apps) {
    apps?.let { AppListFilter.installedPresetApps(it).size } ?: 0
  }
  // Holds the single delayed-apply job that PresetListContent and applySettings share, so a newer
  // change can cancel the previous one.
  val pendingJob = remember { mutableStateOf<Job?>(null) }
  // Keyed on Unit, so the effect is set up once. On leaving the composition, the apply job that is
  // still pending is cancelled so it cannot run after the screen is gone.
  DisposableEffect(Unit) {
    onDispose {
      pendingJob.value?.cancel()
    }
  }

  LaunchedEffect(Unit) { focusRequester.requestFocus() }
  Column(
    modifier = Modifier
      .fillMaxSize()
      .padding(horizontal = Dimens.screenPaddingHorizontal, vertical = Dimens.screenPaddingVertical)
      .padding(horizontal = Dimens.contentPaddingHorizontal),
  ) {
    Row(
      modifier = Modifier.fillMaxWidth(),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      FocusButton(
        stringResource(R.string.bypass_settings_heading),
        onBack,
        icon = Icons.AutoMirrored.Filled.ArrowBack,
        iconSize = 18,
        gap = 10.dp,
      )
      Spacer(modifier = Modifier.width(24.dp))
      Text(
        text = stringResource(AppResources.string.bypass_title),
        style = AppTypography.titleTextStyle,
      )
    }
    Spacer(modifier = Modifier.height(10.dp))
    LazyColumn(
      modifier = Modifier.fillMaxSize(),
      contentPadding = PaddingValues(horizontal = 4.dp, vertical = 16.dp),
      verticalArrangement = Arrangement.spacedBy(14.dp),
      content = remember(vpnLocked, apps, ruPresetCount, settings, repo, scope, core) {
        PresetListContent(
          apps,
          vpnLocked,
          ruPresetCount,
          repo,
          scope,
          core,
          focusRequester,
          settings,
          pendingJob,
        )
      },
    )
  }
}

/**
 * packageName gives the card its app icon. When it is null, no icon is shown.
 */
@Composable
internal fun BypassItem(
  title: String,
  subtitle: String,
  bypassed: Boolean,
  onClick: () -> Unit,
  focusRequester: FocusRequester? = null,
  packageName: String? = null,
  enabled: Boolean = true,
) {
  FocusCard(
    onClick,
    Modifier.fillMaxWidth(),
    focusRequester,
    enabled = enabled,
  ) { focused ->
    AppBypassCardContent(packageName, bypassed, title, subtitle)(this, focused)
  }
}

/**
 * Runs transform through the repository and schedules a delayed apply only when the stored
 * settings really changed. For example, flipping a flag from false to true makes after differ from
 * before, so a new job is launched. A transform that returns equal settings returns early and
 * leaves any pending job running.
 */
internal fun applySettings(
  repo: PriravexRepository,
  scope: CoroutineScope,
  pending: MutableState<Job?>,
  core: PriravexCore,
  transform: (AppSettings) -> AppSettings,
) {
  val before = repo.settings.value
  repo.updateSettings(transform)
  val after = repo.settings.value
  // Restart the apply job only when the update actually changed the settings.
  if (after == before) return
  // Cancelling before relaunching means that rapid successive changes leave only the latest job
  // alive.
  pending.value?.cancel()
  pending.value = scope.launch {
    DelayedSettingsApply(core, pending)(this)
  }
}
