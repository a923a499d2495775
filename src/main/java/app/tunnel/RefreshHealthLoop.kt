package app.tunnel

/**
 * 터널 컨트롤러의 헬스 루프를 실행한다.
 */


internal suspend fun refreshHealthLoop(controller: XrayTunnelController) {
    // This does the same as probeHealthLoop; both only delegate to runHealthLoop.
    XrayTunnelController.runHealthLoop(controller)
}
