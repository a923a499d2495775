/*
 * Suspend lambda taking a Boolean and completing immediately with that same Boolean, with no
 * suspension point. invoke creates a new instance via create, stores the argument in that
 * instance's value, and runs invokeSuspend on it, so the receiving instance's value plays no part.
 */
package pairing;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;

public final class ToggleSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public boolean value;

    public ToggleSuspendLambda(int arity, Continuation kontinuation) {
        super(arity, kontinuation);
    }

    /**
     * The argument must be a non-null Boolean: anything else fails the cast, and null fails when
     * unboxed.
     */
    public final Continuation create(Object argument, Continuation continuation) {
        int arity = 2;
        ToggleSuspendLambda toggleSuspendLambda = new ToggleSuspendLambda(arity, continuation);
        toggleSuspendLambda.value = ((Boolean) argument).booleanValue();
        return toggleSuspendLambda;
    }

    public final Object invoke(Object argument, Object continuation) {
        return ((ToggleSuspendLambda) create(Boolean.valueOf(((Boolean) argument).booleanValue()), (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * A failed resume result is rethrown by throwOnFailure; otherwise value is boxed and returned
     * as the result.
     */
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return Boolean.valueOf(this.value);
    }
}
