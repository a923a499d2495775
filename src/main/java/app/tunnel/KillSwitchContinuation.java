/*
 * Resume frame for XrayTunnelController.start. It holds the server config, mutex, profile name, a
 * result, and the bypassLocal and killSwitchEnabled flags across suspensions.
 */
package app.tunnel;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class KillSwitchContinuation extends ContinuationImpl {
   public final XrayTunnelController tunnel;

   public Object input;

   public int label;

   public ServerConfig serverConfig;

   public kotlinx.coroutines.sync.Mutex mutex;

   public Object result;

   public String profileName;

   public boolean bypassLocal;

   public boolean killSwitchEnabled;

   public KillSwitchContinuation(XrayTunnelController tunnel, ContinuationImpl completion) {
      super(completion);
      this.tunnel = tunnel;
   }

   @Override
   public final Object invokeSuspend(Object input) {
      this.input = input;
      // With the sign bit set, start resumes this frame from label rather than acting on its null
      // and false arguments.
      this.label |= Integer.MIN_VALUE;
      return this.tunnel.start(null, null, false, false, this);
   }
}
