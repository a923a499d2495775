/*
 * Stores the arguments of one ButtonKt.animatedButton call, including two long values and a
 * ComposableLambda, and invoke repeats that call with the Composer it is given, returning
 * EffectKey.INSTANCE.
 */
package app.vpn.ui;

import A.Shape;
import M.Composer;
import M.ComposerKt;
import M2.ClickCallback;
import M2.Function2;
import U.ComposableLambda;
import app.flow2.Modifier;
import d0.ScrollState;
import z2.EffectKey;

public final class ScreenLambda implements Function2 {
   public final ClickCallback $content;
   public final Modifier $colors;
   public final ScrollState $enabled;
   public final Shape $elevation;
   public final long $containerColor;
   public final long $contentColor;
   public final boolean $borderColor;
   public final ComposableLambda $border;
   public final int $$changed;
   public final int $$default;

   /**
    * The values are kept and passed back in constructor order, so that order must stay in step
    * with animatedButton's parameters; both longs are passed as raw long values.
    */
   public ScreenLambda(ClickCallback content, Modifier colors, ScrollState enabled, Shape elevation, long containerColor, long contentColor, boolean borderColor, ComposableLambda border, int changed, int defaults) {
      this.$content = content;
      this.$colors = colors;
      this.$enabled = enabled;
      this.$elevation = elevation;
      this.$containerColor = containerColor;
      this.$contentColor = contentColor;
      this.$borderColor = borderColor;
      this.$border = border;
      this.$$changed = changed;
      this.$$default = defaults;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      composer = (Composer)composer;
      ((Number)changed).intValue();
      // changed must be a Number but is not used. The low bit of the stored $$changed is set, and
      // $$default is forwarded as the final argument.
      int flags = ComposerKt.updateChangedFlags(this.$$changed | 1);
      ComposableLambda border = this.$border;
      int defaults = this.$$default;
      ButtonKt.animatedButton(this.$content, this.$colors, this.$enabled, this.$elevation, this.$containerColor, this.$contentColor, this.$borderColor, border, (Composer)composer, flags, defaults);
      return EffectKey.INSTANCE;
   }
}
