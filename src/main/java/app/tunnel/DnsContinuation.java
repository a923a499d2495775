package app.tunnel;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DnsContinuation extends ContinuationImpl {
   public final XrayTunnelController tunnel;

   public Object input;

   public int label;

   public app.health.HealthChecker checker;

   public XrayTunnelController savedTunnel;

   public int startIndex;

   public int count;

   public DnsContinuation(XrayTunnelController tunnel, ContinuationImpl completion) {
      super(completion);
      this.tunnel = tunnel;
   }

   @Override
   public final Object invokeSuspend(Object input) {
      this.input = input;
      // The sign bit flags a resume; runWatchdog then continues with the saved checker, startIndex
      // and count from this frame.
      this.label |= Integer.MIN_VALUE;
      return this.tunnel.runWatchdog(this);
   }
}
