package app.tunnel

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import java.net.Inet4Address
import java.util.concurrent.ConcurrentHashMap

/**
 * 네트워크별 DNS 서버를 추적하고, 선택된 DNS 가 바뀌면 콜백으로 알린다.
 * 찾지 못하면 1.1.1.1 을 쓴다.
 */


class NetworkDnsTracker(
    private val connectivityManager: ConnectivityManager,
    private val onDnsChanged: (String) -> Unit,
    internal val onNetworkAvailable: VpnCapabilityCheck,
) {
    /**
     * Holds the bare address without the port, so publishDns can skip unchanged selections.
     */
    @Volatile private var currentDns: String? = null
    internal val networkStates = ConcurrentHashMap<Network, NetworkSnapshot>()

    /** 추적 중인 네트워크들로 DNS 를 다시 고르고, 바뀌었으면 "주소:53" 으로 알린다. */
    internal fun publishDns() {
        // Snapshots without capabilities are skipped.
        val dns = selectDnsServer(
            networkStates.values.mapNotNull { snapshot ->
                snapshot.capabilities?.let { dnsCandidate(it, snapshot.linkProperties) }
            }
        )
        if (dns != null && dns != currentDns) {
            currentDns = dns
            onDnsChanged(dns + ":53")
        }
    }

    /** Keeps [networkStates] current; a network coming up also wakes the blocked retry loop. */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            onNetworkAvailable.invoke()
        }

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            networkStates.getOrPut(network) { NetworkSnapshot() }.capabilities = capabilities
            publishDns()
        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            networkStates.getOrPut(network) { NetworkSnapshot() }.linkProperties = linkProperties
            publishDns()
        }

        override fun onLost(network: Network) {
            networkStates.remove(network)
            publishDns()
        }
    }

    /** Follows the non-VPN networks with internet access (a plain request leaves VPNs out). */
    fun register() = connectivityManager.registerNetworkCallback(
        NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
        networkCallback,
    )

    fun unregister() {
        runCatching { connectivityManager.unregisterNetworkCallback(networkCallback) }
    }

    companion object {
        private fun dnsCandidate(
            capabilities: NetworkCapabilities,
            linkProperties: LinkProperties?,
        ): DnsCandidate {
            val validated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            val isCell = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            // Only IPv4 servers are kept, and IPv6 entries never reach selection.
            val dns = (linkProperties?.dnsServers ?: emptyList())
                .filterIsInstance<Inet4Address>()
                .mapNotNull { it.hostAddress }
            return DnsCandidate(validated, isCell, ArrayList(dns))
        }
    }

    /** VPN transport 여부. */
    private fun NetworkCapabilities.hasVpnTransport(): Boolean =
        hasTransport(NetworkCapabilities.TRANSPORT_VPN)

    /** 인터넷이 되는 비 VPN 네트워크들에서 DNS 를 골라 "주소:53" 으로 반환한다. */
    fun getDnsAddress(): String {
        val candidates = connectivityManager.allNetworks
            .mapNotNull { network ->
                val caps = connectivityManager.getNetworkCapabilities(network)
                when {
                    caps == null -> null
                    !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> null
                    // VPN networks are excluded, so the DNS comes from a non-VPN network.
                    caps.hasVpnTransport() -> null
                    else -> dnsCandidate(caps, connectivityManager.getLinkProperties(network))
                }
            }

        return (selectDnsServer(candidates) ?: "1.1.1.1").also { currentDns = it } + ":53"
    }
}

/** The first DNS server of the best candidate: validated networks first, then non-cellular ones. */
internal fun selectDnsServer(candidates: List<DnsCandidate>): String? =
    candidates.sortedWith(compareByDescending<DnsCandidate> { it.validated }.thenBy { it.cellular })
        .flatMap { it.dnsServers.filterIsInstance<String>() }
        .firstOrNull()
