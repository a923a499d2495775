package app.vpn.ui;

import M.Composer;
import M.ComposerKt;
import M2.ClickCallback;
import M2.Function2;
import d0.ScrollState;
import z2.EffectKey;

public final class TextLambda implements Function2 {
   public final ClickCallback $content;
   public final ScrollState $animationsEnabled;
   public final Function2 $enabled;
   public final String $modifier;
   public final int $$changed;
   public final int $$default;

   public TextLambda(String modifier, ClickCallback content, ScrollState animationsEnabled, Function2 enabled, int changed, int defaults) {
      this.$modifier = modifier;
      this.$content = content;
      this.$animationsEnabled = animationsEnabled;
      this.$enabled = enabled;
      this.$$changed = changed;
      this.$$default = defaults;
   }

   /**
    * Replays VpnScreens.SettingsSection in constructor order with the new Composer. The changed
    * argument must be a Number and is ignored. $$changed gets its low bit set, and $$default is
    * forwarded unchanged.
    */
   @Override
   public final Object invoke(Object composer, Object changed) {
      composer = (Composer)composer;
      ((Number)changed).intValue();
      int flags = ComposerKt.updateChangedFlags(this.$$changed | 1);
      Function2 enabled = this.$enabled;
      int defaults = this.$$default;
      VpnScreens.SettingsSection(this.$modifier, this.$content, this.$animationsEnabled, enabled, (Composer)composer, flags, defaults);
      return EffectKey.INSTANCE;
   }
}
