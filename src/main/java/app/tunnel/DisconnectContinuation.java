package app.tunnel;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DisconnectContinuation extends ContinuationImpl {
   public final XrayTunnelController tunnel;

   public Object result;

   public int label;

   public XrayTunnelController savedTunnel;

   public DisconnectContinuation(XrayTunnelController tunnel, ContinuationImpl completion) {
      super(completion);
      this.tunnel = tunnel;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit flags a resume, letting isKillSwitchOn continue from savedTunnel instead
      // of starting over.
      this.label |= Integer.MIN_VALUE;
      return this.tunnel.isKillSwitchOn(this);
   }
}
