package app.tunnel

/**
 * 현재 상태가 실패인지 여부를 넘겨 컨트롤러를 정지시킨다.
 */


internal suspend fun stopTunnel(controller: XrayTunnelController) {
    // The flag is true only if the state read at this moment is TunnelFailure.
    controller.stop(VpnFlows.connectionStateView.value is TunnelFailure)
}
