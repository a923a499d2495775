/*
 * Reapplies the stored core config to a running tunnel. When no config is stored or the service
 * has no tunnel, it returns false and leaves started untouched. Otherwise it sets started to the
 * opposite of active and returns what reconfigure reports.
 */
package app.tunnel

import app.vpn.state.MetaKey
import app.vpn.state.RepositoryProvider
import com.priravex.vpn.tunnel.PriravexVpnService

/**
 * 저장된 Xray 설정으로 터널 연결을 시도한다.
 * 설정이 비었거나 터널이 없으면 false.
 */


internal suspend fun reconfigureRunning(service: PriravexVpnService, config: ServerConfig): Boolean {
    val repo = RepositoryProvider.get(service.applicationContext)
    val configJson = repo.get(MetaKey.XrayConfig)

    val tun = service.tunnel
    if (configJson.isNullOrEmpty() || tun == null) return false
    // Runs only after both guards pass. It is set before connect, so it stays changed even if
    // connect fails.
    service.started = !service.active
    return tun.reconfigure(configJson, config)
}
