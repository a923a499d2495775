/*
 * Starts and stops the VPN service by sending it start or stop action intents, and returns the
 * platform's consent intent, which is null once permission is already granted.
 */
package com.priravex.vpn.core

import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.priravex.vpn.tunnel.PriravexVpnService

public class AndroidServiceLauncher(private val context: Context) : ServiceLauncher {

    override fun permissionIntent(context: Context): Intent? = VpnService.prepare(context)

    override fun start() {
        // A foreground start obliges the service to post its notification shortly after launch.
        context.startForegroundService(
            Intent(context, PriravexVpnService::class.java).setAction(PriravexVpnService.ACTION_START),
        )
    }

    override fun stop() {
        context.startService(
            Intent(context, PriravexVpnService::class.java).setAction(PriravexVpnService.ACTION_STOP),
        )
    }
}
