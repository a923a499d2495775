/*
 * Resume frame for method l of B2.d_2 that keeps that object plus label and input.
 */
package app.tunnel;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SourceContinuation extends ContinuationImpl {
   public Object input;

   public int label;

   public final B2.d_2 source;

   public SourceContinuation(B2.d_2 source, ContinuationImpl completion) {
      super(completion);
      this.source = source;
   }

   @Override
   public final Object invokeSuspend(Object input) {
      this.input = input;
      // The sign bit marks a resume, so l continues from label rather than from its null
      // arguments.
      this.label |= Integer.MIN_VALUE;
      return this.source.l(null, null, this);
   }
}
