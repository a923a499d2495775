/*
 * Starts the service's tunnel; tunnelStartJob wraps this call to handle failures.
 */
package app.tunnel

import com.priravex.vpn.tunnel.PriravexVpnService

/**
 * 서비스의 터널을 시작한다.
 */


internal suspend fun tunnelRestartJob(service: PriravexVpnService) {
    service.startTunnel()
}
