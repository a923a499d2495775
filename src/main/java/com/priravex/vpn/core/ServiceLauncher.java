package com.priravex.vpn.core;

import android.content.Context;
import android.content.Intent;

/**
 * Abstraction over platform-specific VPN service launch mechanics.
 */
public interface ServiceLauncher {
    /** Returns the VPN permission intent. */
    Intent permissionIntent(Context context);

    /** Starts the VPN service. */
    void start();

    /** Stops the VPN service. */
    void stop();
}
