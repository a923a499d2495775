package app.vpn.ui;

import d0.p_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import y.v_2;

/**
 * Coroutine body that runs one captured action once and then finishes. Every start goes through
 * create, which makes a fresh copy holding the scope.
 */
public final class RunSafelyLambdaTwo extends SuspendLambda implements Function2 {
    public Object scope;
    public final p_2 action;

    public RunSafelyLambdaTwo(p_2 action, Continuation continuation) {
        super(2, continuation);
        this.action = action;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        RunSafelyLambdaTwo lambda = new RunSafelyLambdaTwo(action, completion);
        // Only the copy gets the scope. The instance built by the constructor keeps it unset.
        lambda.scope = value;
        return lambda;
    }

    @Override
    public final Object invoke(Object scopeOwner, Object completion) {
        RunSafelyLambdaTwo lambda = (RunSafelyLambdaTwo) create((CoroutineScope) scopeOwner, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        // invoke always returns Unit, whatever invokeSuspend produced.
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        v_2.c(result);
        CoroutineScope scope = (CoroutineScope) this.scope;
        p_2 action = this.action;
        // A failure of the call is caught and dropped.
        try {
            action.b();
        } catch (Throwable code) {
            v_2.a(code);
        }
        return Unit.INSTANCE;
    }
}
