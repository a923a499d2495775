/*
 * Stores the arguments of one ButtonKt.titledSection call and replays it when invoke receives a
 * Composer, returning EffectKey.INSTANCE. The last constructor argument is kept in $$dirty1 and
 * picks the switch branch.
 */
package app.vpn.ui;

import M.Composer;
import M.ComposerKt;
import M2.ClickCallback;
import M2.Function2;
import U.ComposableLambda;
import app.flow2.Modifier;
import z2.EffectKey;

public final class SwitchLambda implements Function2 {
   public final int $$dirty1;
   public final int $$dirty;
   public final String $clickAction;
   public final ClickCallback $action;
   public final Modifier $colors;
   public final boolean $checked;
   public final ComposableLambda $imageVector;
   public final int $$changed;

   /**
    * classId is stored in $$dirty1 and dirty in $$dirty; swapping them would change both the
    * branch taken and the last argument passed to titledSection.
    */
   public SwitchLambda(String clickAction, ClickCallback action, Modifier colors, boolean checked, ComposableLambda imageVector, int changed, int dirty, int classId) {
      this.$clickAction = clickAction;
      this.$action = action;
      this.$colors = colors;
      this.$checked = checked;
      this.$imageVector = imageVector;
      this.$$changed = changed;
      this.$$dirty = dirty;
      this.$$dirty1 = classId;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      // Both branches make the same titledSection call, so every classId value gives the same
      // result.
      switch (this.$$dirty1) {
         case 0:
            composer = (Composer)composer;
            ((Number)changed).intValue();
            int flags;
            ComposableLambda content;
            // changed must be a Number and is ignored. The low bit of the stored $$changed is set
            // before updateChangedFlags, and $$dirty is passed as titledSection's last argument.
            flags = ComposerKt.updateChangedFlags(this.$$changed | 1);
            content = this.$imageVector;
            int dirty;
            dirty = this.$$dirty;
            ButtonKt.titledSection(this.$clickAction, this.$action, this.$colors, this.$checked, content, (Composer)composer, flags, dirty);
            return EffectKey.INSTANCE;
         default:
            composer = (Composer)composer;
            ((Number)changed).intValue();
            flags = ComposerKt.updateChangedFlags(this.$$changed | 1);
            content = this.$imageVector;
            dirty = this.$$dirty;
            ButtonKt.titledSection(this.$clickAction, this.$action, this.$colors, this.$checked, content, (Composer)composer, flags, dirty);
            return EffectKey.INSTANCE;
      }
   }
}
