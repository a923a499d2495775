/*
 * On dispose, detaches the ComposeHost's session and stops the LoginPoller by raising its
 * generation and cancelling and clearing its pollJob. If the lifecycle is DESTROYED while the
 * Activity exists and is not finishing, it also sets poller.retrying.
 */
package app.vpn.ui;

import android.app.Activity;
import androidx.compose.runtime.DisposableEffectResult;
import androidx.lifecycle.Lifecycle;
import java.util.concurrent.CancellationException;
import kotlinx.coroutines.Job;
import pairing.LoginPoller;

public final class DisposableEffectHandler implements DisposableEffectResult {
   public final ComposeHost $host;
   public final Lifecycle $lifecycle;
   public final Activity $activity;
   public final LoginPoller $poller;

   public DisposableEffectHandler(ComposeHost host, Lifecycle lifecycle, Activity activity, LoginPoller poller) {
      this.$host = host;
      this.$lifecycle = lifecycle;
      this.$activity = activity;
      this.$poller = poller;
   }

   @Override
   public final void dispose() {
      // Once session is null, ComposeHost.SAVER saves nothing for this host.
      this.$host.session = null;
      Lifecycle lifecycle = this.$lifecycle;
      Lifecycle.State state;
      // A null lifecycle counts as not destroyed and takes the plain path below.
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

      if (destroyed) {
         Activity activity = this.$activity;
         if (activity != null && !activity.isFinishing()) {
            LoginPoller poller = this.$poller;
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

      // Reached for a null or non-destroyed lifecycle, a null Activity, or an Activity that is
      // finishing; retrying keeps its old value here. $poller must be non-null on both paths.
      LoginPoller poller = this.$poller;
      ++poller.generation;
      Job job = poller.pollJob;
      if (job != null) {
         job.cancel((CancellationException) null);
      }

      poller.pollJob = null;
   }
}
