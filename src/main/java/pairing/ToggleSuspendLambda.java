package pairing;

import app.coroutine.CoroutineSingletons;
import continuations.SuspendLambda;
import coroutines.Continuation;
import effects.EffectKey;
import functions.Function2;
import results.Results;

/**
 * Suspend lambda over one Boolean: create copies the argument into a fresh instance per call, and
 * invokeSuspend returns that stored value.
 */
public final class ToggleSuspendLambda extends SuspendLambda implements Function2 {

    public boolean value;

    public ToggleSuspendLambda(int arity, Continuation kontinuation) {
        super(arity, kontinuation);
    }

    public final Continuation create(Object argument, Continuation continuation) {
        int arity = 2;
        ToggleSuspendLambda toggleSuspendLambda = new ToggleSuspendLambda(arity, continuation);
        toggleSuspendLambda.value = ((Boolean) argument).booleanValue();
        return toggleSuspendLambda;
    }

    public final Object invoke(Object argument, Object continuation) {
        return ((ToggleSuspendLambda) create(Boolean.valueOf(((Boolean) argument).booleanValue()), (Continuation) continuation)).invokeSuspend(EffectKey.INSTANCE);
    }

    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result is rethrown here; otherwise there is no suspension point, so the flag is
        // returned directly.
        Results.throwOnFailure(result);
        return Boolean.valueOf(this.value);
    }
}
