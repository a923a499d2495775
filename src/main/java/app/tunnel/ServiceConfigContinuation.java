/*
 * Resume frame for PriravexVpnService.prepareConfig that keeps the service and a saved
 * TunnelConfigParser between suspensions.
 */
package app.tunnel;

import com.priravex.vpn.tunnel.PriravexVpnService;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServiceConfigContinuation extends ContinuationImpl {
   public final PriravexVpnService service;

   public Object input;

   public int label;

   public TunnelConfigParser savedConfig;

   public ServiceConfigContinuation(PriravexVpnService service, Continuation completion) {
      super(completion);
      this.service = service;
   }

   @Override
   public final Object invokeSuspend(Object input) {
      this.input = input;
      // Setting the sign bit flags a resume, so prepareConfig continues from label with
      // savedConfig instead of starting over.
      this.label |= Integer.MIN_VALUE;
      return this.service.prepareConfig(this);
   }
}
