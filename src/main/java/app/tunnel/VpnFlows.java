/*
 * Process-wide StateFlows for tunnel status, kill-switch blocking, lockdown and VPN activity.
 * connectionState, connectionStateView and status are the same object, so publish updates all
 * three. Each ...View field is likewise the same flow as its base.
 */
package app.tunnel;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class VpnFlows {
   public static final VpnFlows INSTANCE = new VpnFlows();

   /**
    * Starts as Disconnected, so readers see a state before anything is published.
    */
   public static final MutableStateFlow<TunnelState> connectionState = StateFlowKt.MutableStateFlow(Disconnected.INSTANCE);

   public static final MutableStateFlow<TunnelState> connectionStateView = VpnFlows.connectionState;

   /** The tunnel status, as RealVpnController reads it. */
   public static final MutableStateFlow<TunnelState> status = VpnFlows.connectionState;

   /** True while the kill switch keeps the TUN open after a failure (traffic blocked). */
   public static final MutableStateFlow<Boolean> killSwitchBlocking = StateFlowKt.MutableStateFlow(Boolean.FALSE);

   public static final MutableStateFlow<Boolean> lockdownEnabled;

   public static final MutableStateFlow<Boolean> lockdownEnabledView;

   public static final MutableStateFlow<Boolean> vpnActive;

   public static final MutableStateFlow<Boolean> vpnActiveView;

   /**
    * StateFlow ignores a value equal to the current one, so publishing the same state again does
    * not notify collectors.
    */
   public static void publish(TunnelState state) {
      connectionState.setValue(state);
   }

   static {
      // The two boolean flows both start false but are separate instances, so only each View alias
      // shares state with its base.
      Boolean initial = Boolean.FALSE;
      lockdownEnabled = StateFlowKt.MutableStateFlow(initial);
      lockdownEnabledView = lockdownEnabled;
      vpnActive = StateFlowKt.MutableStateFlow(initial);
      vpnActiveView = vpnActive;
   }
}
