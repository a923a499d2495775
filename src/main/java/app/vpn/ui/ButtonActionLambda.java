/*
 * Holds the arguments of one of two VpnScreens calls, RoutingModeOption or SettingsScreen, and
 * repeats that call when invoke gets a Composer. The constructor used fixes $$dirty1 at 0 or 1.
 * invoke switches on it and casts the Object fields back to the types that constructor stored, so
 * what each field holds depends on which constructor built the object.
 */
package app.vpn.ui;

import M.Composer;
import M.ComposerKt;
import M2.ClickCallback;
import M2.Function2;
import app.flow2.Modifier;
import com.priravex.vpn.core.PriravexCore;
import d0.ScrollState;
import z2.EffectKey;

public final class ButtonActionLambda implements Function2 {
   public final int $$dirty1;
   public final Object $action;
   public final Object $actions;
   public final boolean $content;
   public final Object $imageVector;
   public final Object $modifier;
   public final ClickCallback $onClick;
   public final int $$changed;

   /**
    * Branch 0: the two Strings go in $action and $actions, the ScrollState in $modifier and the
    * Modifier in $imageVector.
    */
   public ButtonActionLambda(String action, String actions, boolean content, ScrollState modifier, Modifier imageVector, ClickCallback onClick, int changed) {
      this.$$dirty1 = 0;
      this.$action = action;
      this.$actions = actions;
      this.$content = content;
      this.$modifier = modifier;
      this.$imageVector = imageVector;
      this.$onClick = onClick;
      this.$$changed = changed;
   }

   /**
    * Branch 1: the fields other than $content hold a PriravexCore or ClickCallbacks, in the same
    * order SettingsScreen takes them.
    */
   public ButtonActionLambda(PriravexCore action, ClickCallback onClick, ClickCallback actions, ClickCallback modifier, boolean content, ClickCallback imageVector, int changed) {
      this.$$dirty1 = 1;
      this.$action = action;
      this.$onClick = onClick;
      this.$actions = actions;
      this.$modifier = modifier;
      this.$content = content;
      this.$imageVector = imageVector;
      this.$$changed = changed;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      switch (this.$$dirty1) {
         case 0:
            composer = (Composer)composer;
            ((Number)changed).intValue();
            // The changed argument is only checked to be a Number; both branches set the low bit
            // of the stored $$changed before updateChangedFlags.
            int flags = ComposerKt.updateChangedFlags(this.$$changed | 1);
            VpnScreens.RoutingModeOption((String)this.$action, (String)this.$actions, this.$content, (ScrollState)this.$modifier, (Modifier)this.$imageVector, this.$onClick, (Composer)composer, flags);
            return EffectKey.INSTANCE;
         default:
            composer = (Composer)composer;
            ((Number)changed).intValue();
            flags = ComposerKt.updateChangedFlags(this.$$changed | 1);
            boolean content = this.$content;
            ClickCallback imageVector = (ClickCallback)this.$imageVector;
            VpnScreens.SettingsScreen((PriravexCore)this.$action, this.$onClick, (ClickCallback)this.$actions, (ClickCallback)this.$modifier, content, imageVector, (Composer)composer, flags);
            return EffectKey.INSTANCE;
      }
   }
}
