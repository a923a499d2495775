/*
 * Coroutine body that submits the captured message to the import view model and then calls onDone.
 * With a null message it does nothing. invoke builds a fresh copy through create and runs
 * invokeSuspend at once, so the body never suspends and the caller receives Unit.
 */
package app.vpn.ui;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

public final class NullableCallbackLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String message;
    public final ImportViewModel flow;
    public final Function0 onDone;

    public NullableCallbackLambda(String message, ImportViewModel flow, Function0 onDone, Continuation continuation) {
        super(2, continuation);
        this.message = message;
        this.flow = flow;
        this.onDone = onDone;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        ImportViewModel flow = this.flow;
        Function0 onDone = this.onDone;
        // create ignores its value argument. The copy carries only the captured message, model and
        // callback, plus the new completion.
        return new NullableCallbackLambda(message, flow, onDone, completion);
    }

    @Override
    public final Object invoke(Object scopeOwner, Object completion) {
        NullableCallbackLambda lambda = (NullableCallbackLambda) create((CoroutineScope) scopeOwner, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result passed in is rethrown here, before any work is done.
        ResultKt.throwOnFailure(result);
        String message = this.message;
        if (message != null) {
            flow.submitImport(message);
            // onDone runs only after submitImport returns. If submitImport throws, onDone is
            // skipped.
            onDone.invoke();
        }
        return Unit.INSTANCE;
    }
}
