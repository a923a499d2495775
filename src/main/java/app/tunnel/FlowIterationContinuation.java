package app.tunnel;

import java.util.Iterator;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowIterationContinuation extends ContinuationImpl {
   public final XrayTunnelController tunnel;

   public Object input;

   public int label;

   public XrayTunnelController savedTunnel;

   public kotlinx.coroutines.sync.Mutex mutex;

   public Iterator iterator;

   public FlowIterationContinuation(XrayTunnelController tunnel, ContinuationImpl completion) {
      super(completion);
      this.tunnel = tunnel;
   }

   @Override
   public final Object invokeSuspend(Object input) {
      this.input = input;
      // The sign bit flags a resume; reconnectWithRetries continues from the saved mutex and
      // iterator rather than from a fresh call.
      this.label |= Integer.MIN_VALUE;
      return this.tunnel.reconnectWithRetries(this);
   }
}
