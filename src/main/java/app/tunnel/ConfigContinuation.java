/*
 * Holds the suspended state of TunnelCallbacksKt.runSafely, which is its label, a saved Function1
 * and the result it resumes with.
 */
package app.tunnel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConfigContinuation extends ContinuationImpl {
   public int label;

   public kotlin.jvm.functions.Function1 savedCoroutine;

   public Object result;

   public ConfigContinuation(Continuation completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks a resume, so runSafely carries on from label rather than its null
      // arguments.
      this.label |= Integer.MIN_VALUE;
      return TunnelCallbacksKt.runSafely(null, null, this);
   }
}
