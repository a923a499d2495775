package app.tunnel;

import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectRetryContinuation extends ContinuationImpl {
   public final PackageNames owner;

   public Object input;

   public int label;

   public kotlin.jvm.functions.Function1 savedCoroutine;

   public long deadline;

   public long startTime;

   public long timeout;

   public String profileName;

   public ConnectRetryContinuation(PackageNames owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.input = result;
      // The sign bit marks a resume. pollUntil keeps its own frame and resumes this one with its
      // answer, which is handed on to the caller as it came.
      this.label |= Integer.MIN_VALUE;
      ResultKt.throwOnFailure(result);
      return result;
   }
}
