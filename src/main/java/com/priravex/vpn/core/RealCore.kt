package com.priravex.vpn.core

/**
 * Holds the given repository and VPN controller as the PriravexCore members.
 */
class RealCore(
    override val repository: PriravexRepository,
    override val vpn: VpnController,
) : PriravexCore
