/*
 * Resume frame for XrayTunnelController.connectInternal that saves the tunnel and a Throwable
 * cause across a suspension.
 */
package app.tunnel;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ErrorContinuation extends ContinuationImpl {
   public final XrayTunnelController tunnel;

   public Object input;

   public int label;

   public XrayTunnelController savedTunnel;

   public Throwable cause;

   public ErrorContinuation(XrayTunnelController tunnel, ContinuationImpl completion) {
      super(completion);
      this.tunnel = tunnel;
   }

   @Override
   public final Object invokeSuspend(Object input) {
      this.input = input;
      // The sign bit tells connectInternal this frame is being resumed, so it carries on from
      // label rather than from its null and false arguments.
      this.label |= Integer.MIN_VALUE;
      return this.tunnel.connectInternal(null, null, false, false, this);
   }
}
