/*
 * Suspend lambda that takes a Boolean and completes at once with that same Boolean, never
 * suspending. Each invoke builds a fresh instance through create, copies the argument into its
 * value field, then runs invokeSuspend on that new instance, so the receiver's own value is not
 * consulted.
 */
package pairing;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;

public final class EnabledSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public boolean value;

    public EnabledSuspendLambda(int arity, Continuation kontinuation) {
        super(arity, kontinuation);
    }

    /**
     * Arity 2 matches Function2; a non-Boolean argument fails the cast with ClassCastException,
     * and a null one fails on unboxing.
     */
    public final Continuation create(Object argument, Continuation continuation) {
        int arity = 2;
        EnabledSuspendLambda lambda = new EnabledSuspendLambda(arity, continuation);
        lambda.value = ((Boolean) argument).booleanValue();
        return lambda;
    }

    public final Object invoke(Object argument, Object continuation) {
        return ((EnabledSuspendLambda) create(Boolean.valueOf(((Boolean) argument).booleanValue()), (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * throwOnFailure rethrows when the resume result is a failure; otherwise the stored flag is
     * boxed and becomes the lambda's result.
     */
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return Boolean.valueOf(this.value);
    }
}
