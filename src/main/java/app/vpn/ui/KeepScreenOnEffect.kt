/*
 * A disposable effect that sets the view's keepScreenOn to the given value and always resets it to
 * false on dispose.
 */
package app.vpn.ui

import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class KeepScreenOnEffect(
  private val view: View,
  private val keepScreenOn: Boolean,
) : (DisposableEffectScope) -> DisposableEffectResult {

  override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
    view.keepScreenOn = keepScreenOn
    return scope.onDispose { view.keepScreenOn = false }
  }
}
