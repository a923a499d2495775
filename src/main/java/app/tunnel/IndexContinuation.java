/*
 * Resume frame for the static XrayTunnelController.runHealthLoop that saves the tunnel, an index
 * and a count between suspensions.
 */
package app.tunnel;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class IndexContinuation extends ContinuationImpl {
   public final XrayTunnelController tunnel;

   public Object input;

   public int label;

   public XrayTunnelController savedTunnel;

   public int index;

   public int count;

   public IndexContinuation(XrayTunnelController tunnel, ContinuationImpl completion) {
      super(completion);
      this.tunnel = tunnel;
   }

   @Override
   public final Object invokeSuspend(Object input) {
      this.input = input;
      // The sign bit marks a resume, so runHealthLoop carries on from label with the saved index
      // and count.
      this.label |= Integer.MIN_VALUE;
      return XrayTunnelController.runHealthLoop(this.tunnel, this);
   }
}
