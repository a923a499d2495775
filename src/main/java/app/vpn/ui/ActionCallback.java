/*
 * Wraps one ClickCallback so that calling invoke runs it and returns EffectKey.INSTANCE, with the
 * stored $r8$classId choosing the branch.
 */
package app.vpn.ui;

import M2.ClickCallback;
import z2.EffectKey;

public final class ActionCallback implements ClickCallback {
   public final ClickCallback $content;
   public final int $r8$classId;

   public ActionCallback(ClickCallback content, int classId) {
      this.$r8$classId = classId;
      this.$content = content;
   }

   @Override
   public final Object invoke() {
      switch(this.$r8$classId) {
      case 0:
         ClickCallback content = this.$content;
         // Only branch 0 accepts a null $content, and then it does nothing; the other branches
         // call $content directly, so it must be non-null there.
         if (content != null) {
            content.invoke();
         }

         return EffectKey.INSTANCE;
      case 1:
         this.$content.invoke();
         return EffectKey.INSTANCE;
      default:
         this.$content.invoke();
         return EffectKey.INSTANCE;
      }
   }
}
