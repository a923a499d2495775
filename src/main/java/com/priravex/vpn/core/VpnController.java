package com.priravex.vpn.core;

import a3.T_2;

import android.content.Context;
import android.content.Intent;

public interface VpnController {
    void applySettings();

    /** Current VPN state. */
    T_2 getState();

    /** Default implementation of applySettings: reconnects when connected. */
    final class DefaultImpls {
        /**
         * Static helper so implementers can forward applySettings here rather than writing their
         * own version.
         */
        public static void applySettings(VpnController controller) {
            ContractKt.reconnectIfConnected(controller);
        }
    }
    void connect();
    void disconnect();
    Intent permissionIntent(Context context);
}
