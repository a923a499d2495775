package app.tunnel

import android.app.Service
import com.priravex.vpn.tunnel.PriravexVpnService

/**
 * 터널 정지를 시도한 뒤 포그라운드를 내리고 서비스를 종료한다.
 */


internal suspend fun tunnelShutdownJob(service: PriravexVpnService) {
    // 정지 중 오류는 무시하고 서비스 종료로 넘어간다.
    runSafely({ }) {
        shutdownOrDisconnect(service)
    }
    // STOP_FOREGROUND_REMOVE also removes the notification.
    service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
    service.stopSelf()
}
