package app.tunnel

/**
 * 터널 컨트롤러의 헬스 루프를 실행한다.
 */


internal suspend fun probeHealthLoop(controller: XrayTunnelController) {
    // Returns only when runHealthLoop returns; any exception it throws propagates to the caller.
    XrayTunnelController.runHealthLoop(controller)
}
