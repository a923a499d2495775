package app.vpn.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;
import kotlin.Unit;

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
      int flags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
      ComposableLambda elevation = this.$elevation;
      int dirty = this.$$dirty;
      ButtonKt.cardContainer(this.$colors, this.$size, (Function2) elevation, (Composer)composer, flags, dirty);
      return Unit.INSTANCE;
   }
}
