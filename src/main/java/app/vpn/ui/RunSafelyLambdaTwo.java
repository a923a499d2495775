/*
 * Coroutine body that asks a captured FocusRequester for focus through ButtonKt.requestFocus and
 * swallows any throwable. invoke makes a new instance via create, which stores the coroutine
 * scope, then runs invokeSuspend directly. The body therefore finishes without suspending and
 * returns Unit.
 */
package app.vpn.ui;

import androidx.compose.ui.focus.FocusRequester;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

public final class RunSafelyLambdaTwo extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final FocusRequester action;

    public RunSafelyLambdaTwo(FocusRequester action, Continuation continuation) {
        super(2, continuation);
        this.action = action;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        RunSafelyLambdaTwo lambda = new RunSafelyLambdaTwo(action, completion);
        // create is the only place scope is assigned, and invokeSuspend later casts it back to
        // CoroutineScope.
        lambda.scope = value;
        return lambda;
    }

    @Override
    public final Object invoke(Object scopeOwner, Object completion) {
        RunSafelyLambdaTwo lambda = (RunSafelyLambdaTwo) create((CoroutineScope) scopeOwner, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed input result is rethrown here, before the focus request is tried.
        ResultKt.throwOnFailure(result);
        CoroutineScope scope = (CoroutineScope) this.scope;
        FocusRequester action = this.action;
        // A failure of the call is caught and dropped.
        try {
            ButtonKt.requestFocus(action);
        } catch (Throwable code) {
            // createFailure only wraps the throwable, and the wrapped result is discarded, so
            // callers get Unit either way.
            ResultKt.createFailure(code);
        }
        return Unit.INSTANCE;
    }
}
