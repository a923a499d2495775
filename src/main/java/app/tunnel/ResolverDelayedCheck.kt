package app.tunnel

import kotlinx.coroutines.withTimeoutOrNull

/**
 * 5초 제한 안에서 [resolverHealthCheck] 를 실행한다.
 */


internal suspend fun resolverDelayedCheck(controller: XrayTunnelController) =
    withTimeoutOrNull(5000L) {
        resolverHealthCheck(controller)
    }
