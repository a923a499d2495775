package app.tunnel;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CountContinuation extends ContinuationImpl {
   public final XrayTunnelController tunnel;

   public Object input;

   public int label;

   public XrayTunnelController savedTunnel;

   public int count;

   public kotlinx.coroutines.sync.Mutex mutex;

   public CountContinuation(XrayTunnelController tunnel, ContinuationImpl completion) {
      super(completion);
      this.tunnel = tunnel;
   }

   @Override
   public final Object invokeSuspend(Object input) {
      this.input = input;
      // The sign bit marks a resume, so runWatchdogLoop picks up the saved count and mutex from
      // this frame.
      this.label |= Integer.MIN_VALUE;
      return XrayTunnelController.runWatchdogLoop(this.tunnel, this);
   }
}
