package app.tunnel;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProfileLoadContinuation extends ContinuationImpl {
   public final XrayTunnelController tunnel;

   public Object input;

   public int label;

   public String profileName;

   public ServerConfig serverConfig;

   public kotlinx.coroutines.sync.Mutex mutex;

   public Object savedState;

   public ProfileLoadContinuation(XrayTunnelController tunnel, ContinuationImpl completion) {
      super(completion);
      this.tunnel = tunnel;
   }

   @Override
   public final Object invokeSuspend(Object input) {
      this.input = input;
      // The sign bit marks a resume; reconfigure then restores profileName, serverConfig and
      // savedState from these fields rather than from the null arguments.
      this.label |= Integer.MIN_VALUE;
      return this.tunnel.reconfigure(null, null, this);
   }
}
