package app.tunnel

import com.priravex.vpn.tunnel.PriravexVpnService
import kotlinx.coroutines.flow.first

/**
 * 연결 상태 흐름을 서비스 쪽 처리기에 넘긴다.
 */


internal suspend fun awaitConnected(service: PriravexVpnService) =
    VpnFlows.connectionStateView.first { state ->
        state is Connected || state is Disconnected || state is Connecting ||
            !(VpnCapabilityCheck(service, 5).invoke() as Boolean)
    } is Connected
