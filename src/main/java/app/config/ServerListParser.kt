/*
 * Turns subscription text into Server entries. parseShareLinks decodes the body if it is base64,
 * splits it into lines, keeps lines with a known scheme prefix, and hands each to parseShareLink.
 * parseShareLink takes the protocol from the scheme and the name from the fragment. It then reads
 * host and port from a layout that depends on the protocol, using parseHostPort or
 * parseVmessHostPort, which fall back to port 443. No state is kept between calls.
 */
package app.config

import app.util.decodeBase64OrNull
import app.util.urlDecodeOrNull
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object ServerListParser {
    /**
     * The second element is the text that was split: the decoded body, or the untrimmed input if
     * decoding failed.
     */
    fun parseShareLinks(data: String): Pair<List<Server>, String> {
        // Subscription bodies may be base64-encoded; fall back to the raw text
        val decoded = data.trim().decodeBase64OrNull() ?: data
        // \R matches any line break, including \r\n, so CRLF bodies split into clean lines.
        val servers =
            """\R""".toRegex().split(decoded)
                .filter { line ->
                    val trimmed = line.trim()
                    // Only lines that start with a listed prefix reach parsing, and leading or
                    // trailing whitespace is ignored for this check.
                    Server.shareLinkPrefixes.any { trimmed.startsWith(it) }
                }
                .mapNotNull { parseShareLink(it) }
                .filter { server -> Server.invalidMarkers.none { server.name.lowercase().contains(it) } }
        return servers to decoded
    }

    /**
     * Returns null for a blank line, a scheme other than the four handled here, a local host
     * address or a name containing an invalid marker.
     */
    private fun parseShareLink(raw: String): Server? {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return null

        val protocol =
            when {
                trimmed.startsWith("vless://") -> Proto.vless
                trimmed.startsWith("vmess://") -> Proto.vmess
                trimmed.startsWith("trojan://") -> Proto.trojan
                trimmed.startsWith("ss://") -> Proto.shadowsocks
                else -> return null
            }
        // The display name is the (URL-encoded) fragment after the last '#'
        val name =
            trimmed.lastIndexOf('#')
                .takeIf { it >= 0 }
                ?.let { boundary ->
                    val rawFragment = trimmed.substring(boundary + 1)
                    // A fragment that fails URL decoding is kept as written, and a link with no
                    // '#' is named "Server".
                    rawFragment.urlDecodeOrNull() ?: rawFragment
                } ?: "Server"

        val withoutScheme = trimmed.indexOf("://").takeIf { it >= 0 }?.let { trimmed.substring(it + 3) } ?: trimmed
        val hashIdx = withoutScheme.lastIndexOf('#')
        val clean = if (hashIdx >= 0) withoutScheme.substring(0, hashIdx) else withoutScheme

        val (address, port) =
            when (protocol) {
                Proto.vless, Proto.trojan -> {
                    // Continuing the example, afterUser is "h:443?type=ws", authority is "h:443",
                    // and parseHostPort gives ("h", 443).
                    val afterUser =
                        clean.indexOf('@')
                            .takeIf { it >= 0 }
                            ?.let { clean.substring(it + 1) } ?: clean
                    val authority =
                        afterUser.indexOf('?')
                            .takeIf { it >= 0 }
                            ?.let { afterUser.substring(0, it) } ?: afterUser
                    parseHostPort(authority)
                }
                // The host part starts after the first '@', and a link without one yields ("",
                // 443). A suffix such as "h:8388/?plugin=x" still gives port 8388 through
                // portOr443.
                Proto.shadowsocks -> {
                    clean.indexOf('@')
                        .takeIf { it >= 0 }
                        ?.let { parseHostPort(clean.substring(it + 1)) } ?: ("" to 443)
                }
                // For vmess the whole scheme-less, fragment-free text is treated as the base64
                // payload.
                Proto.vmess -> parseVmessHostPort(clean)
                else -> "" to 443
            }

        // The address must match an entry exactly, and this check runs after the host has been
        // parsed.
        if (address in Server.localHosts) return null
        val nameStr = name.lowercase()
        if (Server.invalidMarkers.any { nameStr.contains(it) }) return null

        return Server(
            name = name,
            address = address,
            port = port,
            proto = protocol,
            shareLink = trimmed,
            latency = null,
        )
    }

    /**
     * vmess links carry a base64-encoded JSON object with "add" (host) and "port".
     */
    private fun parseVmessHostPort(payload: String): Pair<String, Int> {
        // A payload that is not base64 or not a JSON object yields ("", 443).
        val decoded = payload.decodeBase64OrNull() ?: return "" to 443
        val metadata = runCatching { Json.parseToJsonElement(decoded).jsonObject }.getOrNull() ?: return "" to 443

        val add = metadata["add"]?.jsonPrimitive?.contentOrNull ?: ""
        val port =
            metadata["port"]?.let {
                val primitive = it.jsonPrimitive
                // The port may be a JSON number or a string, so 8443 and "8443" both give 8443,
                // while anything else falls back to 443.
                primitive.intOrNull ?: primitive.contentOrNull?.toIntOrNull()
            } ?: 443

        return add to port
    }

    /**
     * "[::1]:8443" gives ("::1", 8443), "[::1]" gives ("::1", 443), and "h:80" gives ("h", 80).
     * Outside brackets, only the first colon splits, so "a:b:c" gives host "a" and port 443.
     */
    fun parseHostPort(value: String): Pair<String, Int> {
        // Bracketed IPv6 literal: [host]:port
        if (value.startsWith("[")) {
            // With no closing ']', the value falls through to the plain colon split.
            val end = value.indexOf(']')
            if (end >= 0) {
                val host = value.substring(1, end)
                val portText = value.substring(end + 1)
                val port = if (portText.startsWith(":")) portText.substring(1).portOr443() else 443
                return host to port
            }
        }
        val parts = value.split(":", limit = 2)
        val host = parts.getOrNull(0) ?: ""
        val port = parts.getOrNull(1)?.portOr443() ?: 443
        return host to port
    }

    /** The port before any path or query: "8443/?type=ws" gives 8443. */
    private fun String.portOr443(): Int = substringBefore('/').substringBefore('?').toIntOrNull() ?: 443

    /**
     * Returns the hand-written ServerSerializer rather than a generated one.
     */
    fun serializer(): KSerializer<Server> = ServerSerializer
}
