package app.vpn.ui;

import M.ComposerEmpty;
import M.ComposerKt;
import M.MutableState;

public final class StateHolder {
   public final MutableState state;

   /**
    * The state starts as null until StateInitLambda stores a composable in it.
    */
   public StateHolder() {
      this.state = ComposerKt.mutableStateOf(null, ComposerEmpty.INSTANCE);
   }
}
