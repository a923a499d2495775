/*
 * Stores every argument of one ButtonKt.variantButton call, and invoke replays that call with the
 * Composer it receives, returning EffectKey.INSTANCE.
 */
package app.vpn.ui;

import M.Composer;
import M.ComposerKt;
import M2.ClickCallback;
import M2.Function2;
import app.flow2.Modifier;
import d0.ScrollState;
import l0.ImageVector;
import z2.EffectKey;

public final class ButtonLambda implements Function2 {
   public final String $clickAction;
   public final ClickCallback $text;
   public final Modifier $colors;
   public final ButtonKind $imageVector;
   public final ImageVector $animationProgress;
   public final ScrollState $enabled;
   public final int $style;
   public final float $maxLines;
   public final boolean $checked;
   public final int $$changed;
   public final int $$default;

   /**
    * The values are stored and passed back in constructor order: a String, ClickCallback,
    * Modifier, ButtonKind, ImageVector, ScrollState, int, float and boolean. That order must match
    * variantButton's parameters.
    */
   public ButtonLambda(String clickAction, ClickCallback text, Modifier colors, ButtonKind imageVector, ImageVector animationProgress, ScrollState enabled, int style, float maxLines, boolean checked, int changed, int defaults) {
      this.$clickAction = clickAction;
      this.$text = text;
      this.$colors = colors;
      this.$imageVector = imageVector;
      this.$animationProgress = animationProgress;
      this.$enabled = enabled;
      this.$style = style;
      this.$maxLines = maxLines;
      this.$checked = checked;
      this.$$changed = changed;
      this.$$default = defaults;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      composer = (Composer)composer;
      ((Number)changed).intValue();
      // changed must be a Number and is ignored. The low bit is set on the stored $$changed, and
      // $$default is passed unchanged as the last argument.
      int flags = ComposerKt.updateChangedFlags(this.$$changed | 1);
      boolean checked = this.$checked;
      int defaults = this.$$default;
      ButtonKt.variantButton(this.$clickAction, this.$text, this.$colors, this.$imageVector, this.$animationProgress, this.$enabled, this.$style, this.$maxLines, checked, (Composer)composer, flags, defaults);
      return EffectKey.INSTANCE;
   }
}
