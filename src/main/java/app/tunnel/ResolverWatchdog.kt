package app.tunnel

import com.priravex.vpn.tunnel.PriravexVpnService

/**
 * 연결 상태 흐름을 서비스 쪽 처리기에 넘긴다.
 */


internal suspend fun resolverWatchdog(service: PriravexVpnService) =
    FontUtils.runner.loadFontAsync(
        VpnFlows.connectionStateView,
        VpnCapabilityCheck(service, 5),
    )
