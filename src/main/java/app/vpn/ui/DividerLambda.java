package app.vpn.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import pairing.ConnectionState;

public final class DividerLambda implements Function2 {
   public final ConnectionState $state;
   public final long $nowMs;
   public final int $$changed;

   public DividerLambda(ConnectionState state, long nowMs, int changed) {
      this.$state = state;
      this.$nowMs = nowMs;
      this.$$changed = changed;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      composer = (Composer)composer;
      ((Number)changed).intValue();
      // Replays PairingScreenKt.showConnectionState with the captured state and long. The changed
      // argument must be a Number and is ignored, and the low bit is set on $$changed.
      int flags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
      PairingScreenKt.showConnectionState(this.$state, this.$nowMs, (Composer)composer, flags);
      return Unit.INSTANCE;
   }
}
