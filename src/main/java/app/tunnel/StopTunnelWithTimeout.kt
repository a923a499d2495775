/*
 * Runs stopTunnel under a 5000 ms limit; on timeout the block is cancelled and the call returns
 * null.
 */
package app.tunnel

import kotlinx.coroutines.withTimeoutOrNull

/**
 * 5초 제한 안에서 [stopTunnel] 를 실행한다.
 */


internal suspend fun stopTunnelWithTimeout(controller: XrayTunnelController) =
    withTimeoutOrNull(5000L) {
        stopTunnel(controller)
    }
