package app.tunnel

import android.app.Service
import com.priravex.vpn.tunnel.PriravexVpnService
import libXray.LibXray

/**
 * 서비스에서 쓰는 콜백들.
 */

/** 바뀐 DNS 를 Xray 에 반영한다. 실패는 무시한다. */
internal fun PriravexVpnService.dnsChangedCallback(): (String) -> Unit = { dns ->
    val handle = xrayHandle
    if (handle != null) {
        // The single read into handle lets the null check cover this call. setDNS errors are
        // dropped.
        runCatching { LibXray.setDNS(handle.core, dns) }
    }
}

/**
 * Returns protect's result unchanged, so a caller can see whether the socket was kept out of the
 * VPN.
 */
internal fun PriravexVpnService.protectCallback(): (Int) -> Boolean = { fd -> protect(fd) }

internal fun PriravexVpnService.statusCallback(): (TunnelState) -> Unit = { state -> updateStatus(state) }

/** 패키지가 설치되어 있으면 true. */
internal fun PriravexVpnService.packageInstalledCheck(): (String) -> Boolean = { name ->
    runCatching { packageManager.getApplicationInfo(name, 0) }.isSuccess
}

/** 터널 오류 시 실패 상태로 전환하고 서비스를 종료한다. */
internal fun PriravexVpnService.tunnelFailureHandler(): (Throwable) -> Unit = {
    updateStatus(TunnelFailure("error.tunnel.failed"))
    stopForeground(Service.STOP_FOREGROUND_REMOVE)
    stopSelf()
}

/** Runs [block]; a failure other than cancellation goes to [onError]. */
internal suspend fun runSafely(onError: (Throwable) -> Unit, block: suspend () -> Unit) {
    try {
        block()
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Throwable) {
        onError(e)
    }
}
