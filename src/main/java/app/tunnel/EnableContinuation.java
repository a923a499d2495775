package app.tunnel;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EnableContinuation extends ContinuationImpl {
   public final XrayTunnelController tunnel;

   public Object input;

   public int label;

   public XrayTunnelController savedTunnel;

   public kotlinx.coroutines.sync.Mutex mutex;

   public boolean enabled;

   public EnableContinuation(XrayTunnelController tunnel, ContinuationImpl completion) {
      super(completion);
      this.tunnel = tunnel;
   }

   @Override
   public final Object invokeSuspend(Object input) {
      this.input = input;
      // Setting the sign bit marks a resume, so stop takes the enabled flag and mutex from
      // these fields, not its false argument.
      this.label |= Integer.MIN_VALUE;
      return this.tunnel.stop(false, this);
   }
}
