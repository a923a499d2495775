/*
 * Suspend predicate over tunnel states. create binds a state to a fresh instance, invoke runs that
 * instance at once, and invokeSuspend answers true for Connected, Disconnected or Connecting, or
 * when the check reports false.
 */
package app.tunnel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class StateAwaitFilter extends SuspendLambda implements Function2<Object, Object, Object> {
   public Object tunnelState;

   public final VpnCapabilityCheck check;

   public StateAwaitFilter(VpnCapabilityCheck check, Continuation completion) {
      super(2, completion);
      this.check = check;
   }

   @Override
   public final Continuation create(Object tunnelState, Continuation completion) {
      StateAwaitFilter filter = new StateAwaitFilter(this.check, completion);
      filter.tunnelState = tunnelState;
      return filter;
   }

   @Override
   public final Object invoke(Object state, Object completion) {
      // Each call builds a new instance through create, so calls never share a bound state.
      // invokeSuspend returns without suspending.
      return ((StateAwaitFilter) this.create((TunnelState) state, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      kotlin.ResultKt.throwOnFailure(result);
      TunnelState state = (TunnelState) this.tunnelState;
      // The check runs only for other states, because the instanceof tests short-circuit. It must
      // return a Boolean or the cast throws.
      return state instanceof Connected
            || state instanceof Disconnected
            || state instanceof Connecting
            || !(Boolean) this.check.invoke();
   }
}
