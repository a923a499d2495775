package app.vpn.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import androidx.compose.ui.focus.FocusRequester;
import kotlin.Unit;

public final class TextLambda implements Function2 {
   public final Function0 $onClick;
   public final FocusRequester $focusRequester;
   public final Function2 $body;
   public final String $title;
   public final int $$changed;
   public final int $$default;

   public TextLambda(String title, Function0 onClick, FocusRequester focusRequester, Function2 body, int changed, int defaults) {
      this.$title = title;
      this.$onClick = onClick;
      this.$focusRequester = focusRequester;
      this.$body = body;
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
      Function2 body = this.$body;
      VpnScreens.SettingsSection(this.$title, this.$onClick, this.$focusRequester, body, (Composer)composer, flags);
      return Unit.INSTANCE;
   }
}
