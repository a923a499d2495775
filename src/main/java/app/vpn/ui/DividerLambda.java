package app.vpn.ui;

import M.Composer;
import M.ComposerKt;
import M2.Function2;
import p0.ResourcesKt;
import pairing.ConnectionState;
import z2.EffectKey;

public final class DividerLambda implements Function2 {
   public final ConnectionState $animationsEnabled;
   public final long $textAlignAbs;
   public final int $$changed;

   public DividerLambda(ConnectionState animationsEnabled, long textAlignAbs, int changed) {
      this.$animationsEnabled = animationsEnabled;
      this.$textAlignAbs = textAlignAbs;
      this.$$changed = changed;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      composer = (Composer)composer;
      ((Number)changed).intValue();
      // Replays ResourcesKt.showConnectionState with the captured state and long. The changed
      // argument must be a Number and is ignored, and the low bit is set on $$changed.
      int flags = ComposerKt.updateChangedFlags(this.$$changed | 1);
      ResourcesKt.showConnectionState(this.$animationsEnabled, this.$textAlignAbs, (Composer)composer, flags);
      return EffectKey.INSTANCE;
   }
}
