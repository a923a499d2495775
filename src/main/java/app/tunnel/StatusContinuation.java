package app.tunnel;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StatusContinuation extends ContinuationImpl {
   public final XrayTunnelController tunnel;

   public Object input;

   public int label;

   public XrayTunnelController savedTunnel;

   public kotlinx.coroutines.sync.Mutex mutex;

   public StatusContinuation(XrayTunnelController tunnel, ContinuationImpl completion) {
      super(completion);
      this.tunnel = tunnel;
   }

   @Override
   public final Object invokeSuspend(Object input) {
      this.input = input;
      // Setting the sign bit flags a resume, letting shutdown continue with the saved mutex
      // and savedTunnel.
      this.label |= Integer.MIN_VALUE;
      return this.tunnel.shutdown(this);
   }
}
