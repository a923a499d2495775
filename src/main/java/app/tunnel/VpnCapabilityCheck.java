package app.tunnel;

import android.net.VpnService;
import android.os.Build;

import com.priravex.vpn.tunnel.PriravexVpnService;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Callbacks over the service state; [kind] selects which one this instance answers. */
public final class VpnCapabilityCheck implements Function0 {
   /**
    * Fixed at construction. Kinds 0 to 4 each have their own branch, and every other value behaves
    * like kind 2.
    */
   public final int kind;

   public final PriravexVpnService service;

   public VpnCapabilityCheck(PriravexVpnService service, int kind) {
      this.kind = kind;
      this.service = service;
   }

   @Override
   public final Object invoke() {
      // result starts true and the branches only ever lower it, so a branch that does not clear it
      // answers true.
      boolean result = true;
      switch (this.kind) {
         case 0: {
            XrayTunnelController tunnel = this.service.tunnel;
            Unit unit = Unit.INSTANCE;
            // With no tunnel this does nothing, but Unit is still returned either way.
            if (tunnel != null) {
               tunnel.refreshSignal();
            }

            return unit;
         }
         case 1:
            // Returns whatever the service holds in config, which may be null.
            return this.service.config;
         case 2: {
            XrayTunnelController tunnel = this.service.tunnel;
            // True only when a tunnel object exists and hasTunnel reports true.
            return tunnel == null || !tunnel.hasTunnel() ? false : result;
         }
         case 3: {
            PriravexVpnService service = this.service;
            XrayTunnelController tunnel;
            // Stricter than kind 2, because the shared connection state must also be Connected.
            // The || order means the tunnel is looked up only after that state check passes.
            if (!(VpnFlows.connectionStateView.getValue() instanceof Connected)
                  || (tunnel = service.tunnel) == null
                  || !tunnel.hasTunnel()) {
               result = false;
            }

            return result;
         }
         case 4: {
            VpnService vpnService = this.service;
            // isLockdownEnabled exists from API level 29, so on older releases the answer is
            // false.
            if (Build.VERSION.SDK_INT >= 29) {
               Object lockdown;
               try {
                  lockdown = vpnService.isLockdownEnabled();
               } catch (Throwable e) {
                  lockdown = kotlin.ResultKt.createFailure(e);
               }

               Boolean fallback = Boolean.FALSE;
               // A throw from isLockdownEnabled becomes a Failure and is read as false, so this
               // branch answers true only when lockdown is reported on.
               if (!(Boolean) (lockdown instanceof Result.Failure ? fallback : lockdown)) {
                  result = false;
               }
            } else {
               result = false;
            }

            return result;
         }
         default: {
            XrayTunnelController tunnel = this.service.tunnel;
            return tunnel == null || !tunnel.hasTunnel() ? false : result;
         }
      }
   }
}
