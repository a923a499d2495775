/*
 * Keeps the arguments of one ButtonKt.cardContainer call and replays it with the Composer handed
 * to invoke, returning Unit.INSTANCE.
 */
package app.vpn.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;
import kotlin.Unit;

public final class HeaderLambda implements Function2 {
   public final Modifier $modifier;
   public final float $padding;
   public final ComposableLambda $content;
   public final int $$changed;
   public final int $$dirty;

   public HeaderLambda(Modifier modifier, float padding, ComposableLambda content, int changed, int dirty) {
      this.$modifier = modifier;
      this.$padding = padding;
      this.$content = content;
      this.$$changed = changed;
      this.$$dirty = dirty;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      composer = (Composer)composer;
      ((Number)changed).intValue();
      // changed must be a Number and is ignored. The low bit is set on the stored $$changed, the
      // ComposableLambda is passed as the Function2 content, and $$dirty goes through unchanged as
      // the last argument.
      int flags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
      ComposableLambda content = this.$content;
      int dirty = this.$$dirty;
      ButtonKt.cardContainer(this.$modifier, this.$padding, (Function2) content, (Composer)composer, flags, dirty);
      return Unit.INSTANCE;
   }
}
