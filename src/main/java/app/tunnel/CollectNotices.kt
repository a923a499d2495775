/*
 * Shows a service notice, with the given server config, for each emitted connection state.
 */
package app.tunnel

import com.priravex.vpn.tunnel.PriravexVpnService

/**
 * 연결 상태 흐름을 계속 수집한다.
 */


internal suspend fun collectNotices(service: PriravexVpnService, config: ServerConfig) {
    VpnFlows.connectionStateView.collect { state -> service.showNotice(state, config) }
}
