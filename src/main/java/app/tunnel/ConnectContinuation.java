/*
 * Resume frame for XrayTunnelController.startXray that keeps the tunnel it runs on, plus label and
 * result.
 */
package app.tunnel;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectContinuation extends ContinuationImpl {
   public Object result;

   public int label;

   public final XrayTunnelController tunnel;

   public ConnectContinuation(XrayTunnelController tunnel, ContinuationImpl completion) {
      super(completion);
      this.tunnel = tunnel;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks a resume, so startXray continues from label and does not act on its
      // false arguments.
      this.label |= Integer.MIN_VALUE;
      return this.tunnel.startXray(false, false, this);
   }
}
