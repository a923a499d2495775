/*
 * Two bypass-screen items, each a class whose invoke draws it. Both pass clicks to VpnActionTask
 * with the same repository, scope, core and pendingJob, and differ only in the final number: 0 for
 * the preset card, 1 for clearing.
 */
package app.vpn.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import com.priravex.vpn.core.AppSettings
import com.priravex.vpn.core.InstalledApp
import com.priravex.vpn.core.PriravexCore
import com.priravex.vpn.core.PriravexRepository
import com.priravex.vpn.core.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** The preset card: toggles the preset group and holds the screen's first focus. */
internal class PresetItem(
  private val apps: List<InstalledApp>?,
  private val presetCount: Int,
  private val repository: PriravexRepository,
  private val scope: CoroutineScope,
  private val core: PriravexCore,
  private val focusRequester: FocusRequester,
  private val settingsState: State<AppSettings>,
  private val pendingJob: MutableState<Job?>,
) {

  /**
   * settingsState is read during composition, so the bypassed mark follows settings changes.
   */
  @Composable
  operator fun invoke() {
    val subtitle = stringResource(R.string.bypass_preset_subtitle)
    // With apps loaded and presetCount 5, the subtitle gains a second line with the installed
    // string for 5; while apps is null, only the base text shows. The click task is rebuilt only
    // when repository, scope or core change.
    BypassItem(
      title = stringResource(R.string.bypass_preset_title),
      // The count of installed preset apps shows once the apps have loaded.
      subtitle = if (apps == null) subtitle else subtitle + "\n" + stringResource(R.string.bypass_preset_installed, presetCount),
      bypassed = settingsState.value.bypassRuPreset,
      onClick = remember(repository, scope, core) { VpnActionTask(repository, scope, pendingJob, core, 0) },
      focusRequester = focusRequester,
    )
  }
}

/** The button that clears the picked apps; the preset stays. */
internal class ClearItem(
  private val pendingJob: MutableState<Job?>,
  private val scope: CoroutineScope,
  private val core: PriravexCore,
  private val repository: PriravexRepository,
) {

  @Composable
  operator fun invoke() {
    // Keyed like the preset card's task, so pendingJob and the number 1 come from the first build
    // until one of the three keys changes.
    FocusButton(
      stringResource(R.string.bypass_clear),
      remember(repository, scope, core) { VpnActionTask(repository, scope, pendingJob, core, 1) },
    )
  }
}
