package app.tun

import app.tunnel.PackageNames
import app.tunnel.ServerConfig
import app.tunnel.packageInstalledCheck
import app.vpn.ui.DialerController
import com.priravex.vpn.tunnel.PriravexVpnService

/** Builds the session's TUN with [VpnService.Builder]: all IPv4 traffic, less this app and the bypassed apps. */
class TunFactory(private val service: PriravexVpnService) : DialerController {
    override fun create(config: ServerConfig): TunHandle? {
        val builder = service.Builder()
            .setSession(config.name)
            .setMtu(1500)
            .addAddress("172.19.0.1", 30)
            .addRoute("0.0.0.0", 0)
            .addDnsServer("172.19.0.2")
        // Names must pass the installed predicate first, because addDisallowedApplication throws
        // PackageManager.NameNotFoundException for a package that is not installed.
        val installed = service.packageInstalledCheck()
        (listOf(service.packageName) + PackageNames.filterPackages(config.bypass, service.packageName))
            .filter(installed)
            .forEach { builder.addDisallowedApplication(it) }
        return builder.establish()?.let(::TunHandle)
    }
}
