package app.vpn.ui;

import M.Composer;
import M.ComposerKt;
import M2.Function2;
import U.ComposableLambda;
import app.flow2.Modifier;
import z2.EffectKey;

public final class HeaderLambda implements Function2 {
   public final Modifier $colors;
   public final float $size;
   public final ComposableLambda $elevation;
   public final int $$changed;
   public final int $$dirty;

   public HeaderLambda(Modifier colors, float size, ComposableLambda elevation, int changed, int dirty) {
      this.$colors = colors;
      this.$size = size;
      this.$elevation = elevation;
      this.$$changed = changed;
      this.$$dirty = dirty;
   }

   /**
    * Replays ButtonKt.cardContainer with the new Composer. $$dirty is forwarded unchanged, while
    * $$changed gets its low bit set first. The changed argument must be a Number and is otherwise
    * ignored.
    */
   @Override
   public final Object invoke(Object composer, Object changed) {
      composer = (Composer)composer;
      ((Number)changed).intValue();
      int flags = ComposerKt.updateChangedFlags(this.$$changed | 1);
      ComposableLambda elevation = this.$elevation;
      int dirty = this.$$dirty;
      ButtonKt.cardContainer(this.$colors, this.$size, elevation, (Composer)composer, flags, dirty);
      return EffectKey.INSTANCE;
   }
}
