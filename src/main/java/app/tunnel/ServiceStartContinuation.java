/*
 * Resume frame for PriravexVpnService.startTunnel that holds a TunnelConfigParser, an intermediate
 * result and a saved service across suspensions.
 */
package app.tunnel;

import com.priravex.vpn.tunnel.PriravexVpnService;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServiceStartContinuation extends ContinuationImpl {
   public final PriravexVpnService service;

   public Object input;

   public int label;

   public TunnelConfigParser config;

   public Object result;

   public PriravexVpnService savedService;

   public ServiceStartContinuation(PriravexVpnService service, ContinuationImpl completion) {
      super(completion);
      this.service = service;
   }

   @Override
   public final Object invokeSuspend(Object input) {
      this.input = input;
      // The sign bit marks a resume, so startTunnel picks up label and the saved fields rather
      // than starting a fresh call.
      this.label |= Integer.MIN_VALUE;
      return this.service.startTunnel(this);
   }
}
