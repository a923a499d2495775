/*
 * Renders one row of the installed-app bypass list. For the app at the given index, it reads the
 * current settings and decides whether the app is covered by the enabled bypassRuPreset package
 * set or is individually bypassed. It passes the result to BypassItem, with a click action built
 * from InstalledAppAction that shares pendingJob with the rest of the screen.
 */
package app.vpn.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.priravex.vpn.core.AppResources
import com.priravex.vpn.core.AppSettings
import com.priravex.vpn.core.BypassApps
import com.priravex.vpn.core.BypassPresets
import com.priravex.vpn.core.PriravexCore
import com.priravex.vpn.core.PriravexRepository
import com.priravex.vpn.core.InstalledApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class AppBypassItem(
  private val apps: List<InstalledApp>,
  private val repository: PriravexRepository,
  private val scope: CoroutineScope,
  private val core: PriravexCore,
  private val settingsState: State<AppSettings>,
  private val pendingJob: MutableState<Job?>,
) {

  @Composable
  operator fun invoke(itemScope: LazyItemScope, index: Int) {
    val pkg = apps[index].packageName
    // An app that the enabled preset covers gets the preset subtitle instead of its package name.
    // Its card is passed enabled = false.
    val inPreset = settingsState.value.bypassRuPreset && BypassPresets.RU_PACKAGES.contains(pkg)
    val isBypassed = BypassApps.isBypassed(settingsState.value, pkg)
    BypassItem(
      title = apps[index].label,
      subtitle = if (inPreset) {
        stringResource(AppResources.string.bypass_in_preset)
      } else {
        pkg
      },
      bypassed = isBypassed,
      onClick = remember(repository, scope, core, apps[index]) {
        InstalledAppAction(apps[index], repository, scope, pendingJob, core)
      },
      packageName = pkg,
      enabled = !inPreset,
    )
  }
}
