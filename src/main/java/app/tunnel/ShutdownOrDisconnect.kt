package app.tunnel

import com.priravex.vpn.tunnel.PriravexVpnService

/**
 * 터널이 있으면 종료하고, 없으면 Disconnected 상태로 전환한다.
 */


internal suspend fun shutdownOrDisconnect(service: PriravexVpnService) {
    // Elvis posts Disconnected when tunnel is null, or when shutdown itself returns null.
    service.tunnel?.shutdown()
        ?: service.updateStatus(Disconnected)
}
