package app.tunnel

/**
 * 5초 제한 안에서 [resolverHealthCheck] 를 실행한다.
 */


internal suspend fun resolverDelayedCheck(controller: XrayTunnelController) =
    X2.D_2.C(5000L) {
        resolverHealthCheck(controller)
    }
