/*
 * A coroutine body that calls run on the captured ScrollState once and completes with
 * EffectKey.INSTANCE. create makes a fresh copy holding the given value in L$0. invoke calls
 * create and then calls invokeSuspend directly with unit, and invokeSuspend never suspends.
 */
package app.vpn.ui;

import D2.Continuation;
import F2.ContinuationImpl;
import M2.Function2;
import app.coroutine.CoroutineSingletons;
import app.vpn.config.CoroutineScope;
import d0.ScrollState;
import y.Results;
import z2.EffectKey;

public final class CollectEffect extends ContinuationImpl implements Function2 {
   public final ScrollState $action;
   public Object L$0;

   public CollectEffect(ScrollState action, Continuation completion) {
      super(2, completion);
      this.$action = action;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      CollectEffect effect = new CollectEffect(this.$action, completion);
      // invokeSuspend casts L$0 to CoroutineScope, so the value passed to create must be one.
      effect.L$0 = value;
      return effect;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      CollectEffect effect = (CollectEffect)this.create((CoroutineScope)scope, (Continuation)completion);
      EffectKey unit = EffectKey.INSTANCE;
      effect.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // If the resumed result is a failure, it is rethrown here, before $action runs.
      Results.throwOnFailure(result);
      CoroutineScope scope = (CoroutineScope)this.L$0;
      ScrollState action = this.$action;
      // Failures are caught and wrapped, then dropped.
      try {
         action.run();
      } catch (Throwable error) {
         Results.createFailure(error);
      }

      return EffectKey.INSTANCE;
   }
}
