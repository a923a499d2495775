package app.tunnel;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectRetryContinuation extends ContinuationImpl {
   public final DnsHelpers owner;

   public Object input;

   public int label;

   public kotlin.jvm.functions.Function1 savedCoroutine;

   public long deadline;

   public long startTime;

   public long timeout;

   public String profileName;

   public ConnectRetryContinuation(DnsHelpers owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.input = result;
      // The sign bit marks a resume; the nulls and zeros are placeholders, and deadline,
      // startTime, timeout and profileName come back from these fields.
      this.label |= Integer.MIN_VALUE;
      return this.owner.pollUntil(null, 0L, 0L, null, this);
   }
}
