package app.vpn.ui;

import android.app.Activity;
import androidx.compose.runtime.DisposableEffectResult;
import androidx.lifecycle.Lifecycle;
import java.util.concurrent.CancellationException;
import kotlinx.coroutines.Job;
import pairing.LoginPoller;

public final class DisposableEffectHandler implements DisposableEffectResult {
   public final ComposeHost $lifecycleOwner;
   public final Lifecycle $this_with;
   public final Activity $onActivityResult;
   public final LoginPoller $onRequestPermissionsResult;

   public DisposableEffectHandler(ComposeHost lifecycleOwner, Lifecycle thisWith, Activity onActivityResult, LoginPoller onRequestPermissionsResult) {
      this.$lifecycleOwner = lifecycleOwner;
      this.$this_with = thisWith;
      this.$onActivityResult = onActivityResult;
      this.$onRequestPermissionsResult = onRequestPermissionsResult;
   }

   @Override
   public final void dispose() {
      // Session is cleared on every dispose, before either branch.
      this.$lifecycleOwner.session = null;
      Lifecycle lifecycle = this.$this_with;
      Lifecycle.State state;
      if (lifecycle != null) {
         state = lifecycle.getCurrentState();
      } else {
         state = null;
      }

      boolean destroyed;
      if (state == Lifecycle.State.DESTROYED) {
         destroyed = true;
      } else {
         destroyed = false;
      }

      // A null lifecycle counts as not destroyed. Only when the lifecycle is destroyed and the
      // activity is not finishing is the poller marked retrying. That path returns early, so
      // generation is bumped only once.
      if (destroyed) {
         Activity activity = this.$onActivityResult;
         if (activity != null && !activity.isFinishing()) {
            LoginPoller poller = this.$onRequestPermissionsResult;
            poller.retrying = true;
            ++poller.generation;
            Job job = poller.pollJob;
            if (job != null) {
               job.cancel((CancellationException) null);
            }

            poller.pollJob = null;
            return;
         }
      }

      // Every other case bumps generation and cancels the job without touching retrying.
      LoginPoller poller = this.$onRequestPermissionsResult;
      ++poller.generation;
      Job job = poller.pollJob;
      if (job != null) {
         job.cancel((CancellationException) null);
      }

      poller.pollJob = null;
   }
}
