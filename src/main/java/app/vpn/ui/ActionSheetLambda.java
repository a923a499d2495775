/*
 * Keeps the text, size, modifier and changed flags for one ButtonKt.qrCode call, and invoke
 * repeats that call with whatever Composer it is handed, returning Unit.INSTANCE.
 */
package app.vpn.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function2;
import androidx.compose.ui.Modifier;
import kotlin.Unit;

public final class ActionSheetLambda implements Function2 {
   public final Modifier $modifier;
   public final float $size;
   public final String $text;
   public final int $$changed;

   public ActionSheetLambda(String text, float size, Modifier modifier, int changed) {
      this.$text = text;
      this.$size = size;
      this.$modifier = modifier;
      this.$$changed = changed;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      composer = (Composer)composer;
      ((Number)changed).intValue();
      // The second argument must be a Number, but its value is dropped. The stored $$changed gets
      // its low bit set before updateChangedFlags, and qrCode's last argument is always 0.
      int flags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
      float size = this.$size;
      Modifier modifier = this.$modifier;
      ButtonKt.qrCode(this.$text, size, modifier, (Composer)composer, flags, 0);
      return Unit.INSTANCE;
   }
}
