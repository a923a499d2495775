package app.config

import kotlinx.serialization.Serializable

@Serializable
data class Server(
    val name: String,
    val address: String,
    val port: Int,
    val proto: Proto,
    val shareLink: String,
    val latency: Int? = null
) {
    /** The share link is the server's identity everywhere (selection, latencies, the tunnel). */
    val id: String get() = shareLink

    val protocol: Proto get() = proto

    companion object {
        /** Share-link scheme prefixes accepted as connectable servers. */
        internal val shareLinkPrefixes =
            listOf("vless://", "vmess://", "trojan://", "ss://")

        /** Substrings of a server name that mark a placeholder entry. */
        internal val invalidMarkers =
            listOf("expired", "contact", "support", "error", "banned", "disabled", "renew")

        /** Whether [server] has a usable host, port and share-link scheme. */
        fun isUsable(server: Server): Boolean {
            // The host is trimmed before the lookup and compared in lowercase, so " LOCALHOST " is
            // rejected the same way as "localhost".
            val host = server.address.trim()
            if (host.isEmpty() || host.lowercase() in localHosts) return false
            // Both ends of the range are inclusive: port 0 and anything above 65535 are rejected.
            if (server.port !in 1..65535) return false
            // Name markers are only checked for links fetched over http(s).
            val viaSubscription = server.shareLink.trimStart().startsWithAny("http://", "https://")
            if (viaSubscription) {
                val label = server.name.trim().lowercase()
                // Matching is by substring, so a name such as "Supported EU" is dropped as well.
                if (invalidMarkers.any { it in label }) return false
            }
            return server.shareLink.trimStart().startsWithAny(*shareLinkPrefixes.toTypedArray())
        }

        /** Hosts that can't point at a remote server. */
        internal val localHosts = setOf("0.0.0.0", "127.0.0.1", "localhost", "")

        /** Whether this string starts with any of [prefixes]. */
        private fun String.startsWithAny(vararg prefixes: String): Boolean =
            prefixes.any { this.startsWith(it) }
    }
}
