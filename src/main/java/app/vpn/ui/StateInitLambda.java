/*
 * A callback that, each time it is invoked, builds an ActionCardContent from its captured values
 * and stores it, wrapped in a ComposableLambda, as the new value of the StateHolder's state.
 */
package app.vpn.ui;

import M2.ClickCallback;
import U.ComposableLambda;
import app.flow2.Modifier;
import z2.EffectKey;

public final class StateInitLambda implements ClickCallback {
   public final StateHolder $content;
   public final ClickCallback $horizontalAlignment;
   public final boolean $modifier;
   public final Modifier $s;
   public final String $this_draw;
   public final ComposableLambda $verticalArrangement;

   public StateInitLambda(StateHolder content, ClickCallback horizontalAlignment, boolean modifier, Modifier s, String thisDraw, ComposableLambda verticalArrangement) {
      this.$content = content;
      this.$horizontalAlignment = horizontalAlignment;
      this.$modifier = modifier;
      this.$s = s;
      this.$this_draw = thisDraw;
      this.$verticalArrangement = verticalArrangement;
   }

   @Override
   public final Object invoke() {
      ComposableLambda arrangement = this.$verticalArrangement;
      ClickCallback alignment = this.$horizontalAlignment;
      boolean flag = this.$modifier;
      Modifier modifier = this.$s;
      String text = this.$this_draw;
      // ActionCardContent takes the values in a different order from this constructor: callback,
      // flag, modifier, text, then the ComposableLambda.
      Object cardContent = new ActionCardContent(alignment, flag, modifier, text, arrangement);
      // Each call stores a new ComposableLambda built from the same fixed int and true, so
      // repeated calls replace the value rather than add to it.
      this.$content.state.setValue(new ComposableLambda(-1510311310, cardContent, true));
      return EffectKey.INSTANCE;
   }
}
