package app.vpn.ui;

import android.app.Activity;
import androidx.lifecycle.n_2;
import androidx.lifecycle.u_2;
import app.vpn.config.JobHandle;
import M.DisposableEffectResult;
import pairing.LoginPoller;

public final class DisposableEffectHandler implements DisposableEffectResult {
   public final ComposeHost $lifecycleOwner;
   public final u_2 $this_with;
   public final Activity $onActivityResult;
   public final LoginPoller $onRequestPermissionsResult;

   public DisposableEffectHandler(ComposeHost lifecycleOwner, u_2 thisWith, Activity onActivityResult, LoginPoller onRequestPermissionsResult) {
      this.$lifecycleOwner = lifecycleOwner;
      this.$this_with = thisWith;
      this.$onActivityResult = onActivityResult;
      this.$onRequestPermissionsResult = onRequestPermissionsResult;
   }

   @Override
   public final void dispose() {
      // Session is cleared on every dispose, before either branch.
      this.$lifecycleOwner.session = null;
      u_2 lifecycle = this.$this_with;
      n_2 state;
      if (lifecycle != null) {
         state = lifecycle.c;
      } else {
         state = null;
      }

      boolean destroyed;
      if (state == n_2.DESTROYED) {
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
            JobHandle job = poller.pollJob;
            if (job != null) {
               job.cancel(null);
            }

            poller.pollJob = null;
            return;
         }
      }

      // Every other case bumps generation and cancels the job without touching retrying.
      LoginPoller poller = this.$onRequestPermissionsResult;
      ++poller.generation;
      JobHandle job = poller.pollJob;
      if (job != null) {
         job.cancel(null);
      }

      poller.pollJob = null;
   }
}
