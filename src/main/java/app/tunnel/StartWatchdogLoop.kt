package app.tunnel

/**
 * 터널 컨트롤러의 watchdog 루프를 실행한다.
 */


internal suspend fun startWatchdogLoop(controller: XrayTunnelController) {
    // Returns only when runWatchdogLoop returns; any exception it throws propagates to the caller.
    XrayTunnelController.runWatchdogLoop(controller)
}
