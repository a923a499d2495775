package app.tunnel

import com.priravex.vpn.tunnel.PriravexVpnService

/**
 * 터널을 시작하고, 오류가 나면 실패 상태로 전환해 서비스를 종료한다.
 */


internal suspend fun tunnelStartJob(service: PriravexVpnService) {
    // On failure, the handler posts TunnelFailure, removes the notification and stops the service.
    runSafely(service.tunnelFailureHandler()) {
        tunnelRestartJob(service)
    }
}
