package app.vpn.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import androidx.compose.ui.focus.FocusRequester;
import kotlin.Unit;

public final class TextLambda implements Function2 {
   public final Function0 $content;
   public final FocusRequester $animationsEnabled;
   public final Function2 $enabled;
   public final String $modifier;
   public final int $$changed;
   public final int $$default;

   public TextLambda(String modifier, Function0 content, FocusRequester animationsEnabled, Function2 enabled, int changed, int defaults) {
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
    * kept but not passed on: SettingsSection has no default arguments.
    */
   @Override
   public final Object invoke(Object composer, Object changed) {
      composer = (Composer)composer;
      ((Number)changed).intValue();
      int flags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
      Function2 enabled = this.$enabled;
      VpnScreens.SettingsSection(this.$modifier, this.$content, this.$animationsEnabled, enabled, (Composer)composer, flags);
      return Unit.INSTANCE;
   }
}
