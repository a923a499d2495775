/*
 * Builds an Xray JSON config string from a saved server, a routing mode and the advanced settings.
 * buildConfig first turns the server's share link into one outbound tagged "proxy". VLESS and
 * Trojan links go through parseUrl, VMess links are decoded from base64 JSON, and Shadowsocks
 * links are split by hand. Each of those branches calls buildStreamSettings (except Shadowsocks)
 * and applyMux, then wraps the result with block, direct and optional fragment outbounds, the
 * rules from buildRoutingRules, and DNS servers. The fragment tag is shared between two places:
 * the fragment outbound, and the proxy's sockopt.dialerProxy written by buildStreamSettings. Both
 * appear only when fragmenting is enabled.
 */
package app.config

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import app.util.decodeBase64OrNull
import app.util.urlDecodeOrNull

object ProxyConfigBuilder {

    /**
     * CIDR ranges for IPv4 and IPv6 private, loopback, carrier-grade NAT and link-local space.
     * Every routing mode adds at least one rule that sends these ranges to the "direct" outbound.
     */
    val PRIVATE_NETWORKS = listOf(
        "10.0.0.0/8",
        "172.16.0.0/12",
        "192.168.0.0/16",
        "127.0.0.0/8",
        "100.64.0.0/10",     // Carrier-grade NAT
        "169.254.0.0/16",    // Link-local
        "fc00::/7",          // IPv6 private
        "fe80::/10"          // IPv6 link-local
    )

    /**
     * Builds routing rules based on the selected mode.
     */
    private fun buildRoutingRules(
        mode: RoutingMode,
        smartRules: RoutingRules,
        userDirectSites: List<String>
    ): JsonArray = buildJsonArray {
        
        // 1. Block bittorrent
        addJsonObject {
            // Xray checks rules in array order and the first match picks the outbound. Placing the
            // bittorrent rule first means it applies before any user, mode or catch-all rule.
            put("type", "field")
            putJsonArray("protocol") { add(JsonPrimitive("bittorrent")) }
            put("outboundTag", "block")
        }

        // 2. User direct sites
        if (userDirectSites.isNotEmpty()) {
            // This rule comes before every mode-specific rule. Listed sites therefore go direct
            // even in proxy mode, and even when smart mode also lists them in proxyDomains.
            addJsonObject {
                put("type", "field")
                putJsonArray("domain") { userDirectSites.forEach { add(JsonPrimitive(it)) } }
                put("outboundTag", "direct")
            }
        }

        // 3. Core logic per mode
        when (mode) {
            // Direct mode ends with a rule matching network "tcp,udp", which covers any TCP or UDP
            // connection. Anything not matched earlier therefore goes to the freedom outbound.
            RoutingMode.direct -> {
                // Send all traffic direct
                addJsonObject {
                    put("type", "field")
                    putJsonArray("ip") { PRIVATE_NETWORKS.forEach { add(JsonPrimitive(it)) } }
                    put("outboundTag", "direct")
                }
                addJsonObject {
                    put("type", "field")
                    putJsonArray("protocol") { add(JsonPrimitive("bittorrent")) }
                    put("outboundTag", "block")
                }
                addJsonObject {
                    put("type", "field")
                    put("network", "tcp,udp")
                    put("outboundTag", "direct")
                }
            }
            // Proxy mode has the same three rules as direct mode, except the final tcp,udp
            // catch-all goes to the "proxy" outbound. Only private ranges and bittorrent stay off
            // the proxy.
            RoutingMode.proxy -> {
                // Proxy everything except private networks
                addJsonObject {
                    put("type", "field")
                    putJsonArray("ip") { PRIVATE_NETWORKS.forEach { add(JsonPrimitive(it)) } }
                    put("outboundTag", "direct")
                }
                addJsonObject {
                    put("type", "field")
                    putJsonArray("protocol") { add(JsonPrimitive("bittorrent")) }
                    put("outboundTag", "block")
                }
                addJsonObject {
                    put("type", "field")
                    put("network", "tcp,udp")
                    put("outboundTag", "proxy")
                }
            }
            // Rule order in smart mode is: direct domains, direct IPs plus private ranges, proxy
            // domains, private ranges again, then the catch-all to proxy. For example, a domain
            // present in both directDomains and proxyDomains goes direct, because its rule comes
            // first.
            RoutingMode.smart -> {
                // 1. Explicit Direct Domains/IPs
                // One rule each: Xray matches a rule only when all of its conditions hold.
                if (smartRules.directDomains.isNotEmpty()) addJsonObject {
                    put("type", "field")
                    putJsonArray("domain") {
                        smartRules.directDomains.forEach { add(JsonPrimitive(it)) }
                    }
                    put("outboundTag", "direct")
                }
                // This IP rule is emitted even when directIps is empty, because PRIVATE_NETWORKS
                // always contributes entries.
                addJsonObject {
                    put("type", "field")
                    putJsonArray("ip") {
                        (smartRules.directIps + PRIVATE_NETWORKS).forEach { add(JsonPrimitive(it)) }
                    }
                    put("outboundTag", "direct")
                }

                // 2. Explicit Proxy Domains
                if (smartRules.proxyDomains.isNotEmpty()) {
                    // The proxy-domains rule is added only when the list has entries, so an empty
                    // RoutingRules.EMPTY produces no empty "domain" array.
                    addJsonObject {
                        put("type", "field")
                        putJsonArray("domain") {
                            smartRules.proxyDomains.forEach { add(JsonPrimitive(it)) }
                        }
                        put("outboundTag", "proxy")
                    }
                }

                // 3. Private Networks -> Direct (default)
                addJsonObject {
                    put("type", "field")
                    putJsonArray("ip") { PRIVATE_NETWORKS.forEach { add(JsonPrimitive(it)) } }
                    put("outboundTag", "direct")
                }

                // 4. Default -> Proxy
                addJsonObject {
                    // This is the final catch-all. Whatever earlier smart rules did not match is
                    // sent through the proxy.
                    put("type", "field")
                    put("network", "tcp,udp")
                    put("outboundTag", "proxy")
                }
            }
        }
    }

    /**
     * Adds the mux object to an outbound when mux is enabled.
     */
    fun applyMux(builder: JsonObjectBuilder, advanced: AdvancedSettings) {
        // applyMux is called inside each outbound's builder block, so "mux" lands on that
        // outbound. When muxEnabled is false no mux key is written at all, and muxConcurrency is
        // copied unchanged.
        if (advanced.muxEnabled) {
            builder.put("mux", buildJsonObject {
                put("enabled", true)
                put("concurrency", advanced.muxConcurrency)
            })
        }
    }

    /**
     * Build Xray config JSON from server configuration.
     */
    @Throws(ConfigException::class)
    fun buildConfig(
        server: Server,
        routingMode: RoutingMode,
        advanced: AdvancedSettings,
        smartRules: RoutingRules,
        userDirectSites: List<String>
    ): ConfigResult {
        // The tag of the fragment outbound, which the proxy dials through (sockopt in
        // buildStreamSettings) when fragmenting is on.
        val fragment = if (advanced.fragmentEnabled) "fragment" else null

        // Each branch yields the outbound tagged "proxy", which routing rules refer to. WireGuard
        // throws before any config is assembled.
        val outboundObj = when (server.protocol) {
            Proto.vless -> {
                // parseUrl puts the part before '@' into uuid, which becomes the user id.
                // Encryption falls back to "none", and flow is written only when the link carries
                // it.
                val parsed = parseUrl(server.shareLink, "vless://")
                buildJsonObject {
                    put("tag", "proxy")
                    put("protocol", "vless")
                    putJsonObject("settings") {
                        putJsonArray("vnext") {
                            addJsonObject {
                                put("address", parsed.address)
                                put("port", parsed.port)
                                putJsonArray("users") {
                                    addJsonObject {
                                        put("id", parsed.uuid)
                                        put("encryption", parsed.params["encryption"] ?: "none")
                                        parsed.params["flow"]?.let { put("flow", it) }
                                    }
                                }
                            }
                        }
                    }
                    // The VLESS query parameters (type, security, sni and others) drive the
                    // transport and TLS settings.
                    put("streamSettings", buildStreamSettings(parsed.params, fragment))
                    applyMux(this, advanced)
                }
            }
            Proto.vmess -> {
                val encoded = server.shareLink.replace("vmess://", "").substringBefore("#")
                val decoded = encoded.decodeBase64OrNull()
                    ?: throw ConfigException("Invalid share link format")
                // runCatching covers both malformed JSON and JSON that is not an object. Either
                // case, like a failed base64 decode, ends in the same ConfigException.
                val vmess = runCatching { Json.parseToJsonElement(decoded).jsonObject }.getOrNull()
                    ?: throw ConfigException("Invalid share link format")
                // Missing fields fall back to defaults: port 443, aid 0, scy "auto", net "tcp",
                // and empty strings for the rest. An empty address or id is passed through as is.
                val address = vmess.getStringValue("add", "")
                val port = vmess.getIntValue("port", 443)
                val uuid = vmess.getStringValue("id", "")
                val alterId = vmess.getIntValue("aid", 0)
                val security = vmess.getStringValue("scy", "auto")
                val net = vmess.getStringValue("net", "tcp")
                val tls = vmess.getStringValue("tls", "")
                val sni = vmess.getStringValue("sni", "")
                val host = vmess.getStringValue("host", "")
                val path = vmess.getStringValue("path", "")

                // The VMess fields are copied under the query-parameter names parseUrl would
                // produce (type, security, sni, host, path), so buildStreamSettings handles both
                // link styles. linkedMapOf gives the LinkedHashMap that buildStreamSettings
                // expects.
                val params = linkedMapOf("type" to net)
                // An empty tls field leaves security unset, which buildStreamSettings treats as
                // "none", so no TLS block is written.
                if (tls.isNotEmpty()) params["security"] = tls
                if (sni.isNotEmpty()) params["sni"] = sni
                if (host.isNotEmpty()) params["host"] = host
                if (path.isNotEmpty()) params["path"] = path

                buildJsonObject {
                    put("tag", "proxy")
                    put("protocol", "vmess")
                    putJsonObject("settings") {
                        putJsonArray("vnext") {
                            addJsonObject {
                                put("address", address)
                                put("port", port)
                                putJsonArray("users") {
                                    addJsonObject {
                                        put("id", uuid)
                                        put("alterId", alterId)
                                        put("security", security)
                                    }
                                }
                            }
                        }
                    }
                    put("streamSettings", buildStreamSettings(params, fragment))
                    applyMux(this, advanced)
                }
            }
            Proto.trojan -> {
                // The userinfo part of the link becomes the Trojan password at the settings step
                // below.
                val parsed = parseUrl(server.shareLink, "trojan://")
                // Trojan runs over TLS unless the link names another security.
                parsed.params.putIfAbsent("security", "tls")
                buildJsonObject {
                    put("tag", "proxy")
                    put("protocol", "trojan")
                    putJsonObject("settings") {
                        putJsonArray("servers") {
                            addJsonObject {
                                put("address", parsed.address)
                                put("port", parsed.port)
                                put("password", parsed.uuid)
                            }
                        }
                    }
                    put("streamSettings", buildStreamSettings(parsed.params, fragment))
                    applyMux(this, advanced)
                }
            }
            Proto.shadowsocks -> {
                // ss://method:password@host:port#name  OR  ss://base64(method:password)@host:port#name
                var body = server.shareLink.replace("ss://", "")
                // Strip fragment
                val fragIdx = body.lastIndexOf('#')
                // The name after the last '#' is discarded; only method, password, host and port
                // are read.
                if (fragIdx >= 0) body = body.substring(0, fragIdx)

                // These defaults stand whenever the link lacks the matching part. For example, a
                // body without '@' keeps the default method, an empty password, an empty address
                // and port 443.
                var method = "chacha20-ietf-poly1305"
                var password = ""
                var address = ""
                var port = 443

                val atIdx = body.indexOf('@')
                if (atIdx >= 0) {
                    var methodPassPart = body.substring(0, atIdx)
                    val serverPart = body.substring(atIdx + 1)

                    // Try base64-decode the method:password part first
                    val decoded = methodPassPart.decodeBase64OrNull()
                    // Base64 is tried before the plain form. The split uses limit 2, so
                    // "aes-128-gcm:pa:ss" gives method "aes-128-gcm" and password "pa:ss". Decoded
                    // text without a colon leaves the defaults in place.
                    if (decoded != null) {
                        val parts = decoded.split(":", limit = 2)
                        if (parts.size == 2) { method = parts[0]; password = parts[1] }
                    } else {
                        val parts = methodPassPart.split(":", limit = 2)
                        if (parts.size == 2) { method = parts[0]; password = parts[1] }
                    }

                    val serverParts = serverPart.split(":", limit = 2)
                    address = serverParts[0]
                    if (serverParts.size > 1) port = serverParts[1].substringBefore('/').substringBefore('?').toIntOrNull() ?: 443
                }

                // The Shadowsocks outbound carries only settings and the optional mux; no
                // streamSettings object is written for it.
                buildJsonObject {
                    put("tag", "proxy")
                    put("protocol", "shadowsocks")
                    putJsonObject("settings") {
                        putJsonArray("servers") {
                            addJsonObject {
                                put("address", address)
                                put("port", port)
                                put("method", method)
                                put("password", password)
                            }
                        }
                    }
                    applyMux(this, advanced)
                }
            }
            Proto.wireguard -> {
                // WireGuard links cannot be turned into a config here; callers receive
                // ConfigException("Unsupported protocol").
                throw ConfigException("Unsupported protocol")
            }
        }

        val config = buildJsonObject {
            putJsonObject("log") {
                put("access", "none")
                // Only "error" and "none" pass through. Any other value, such as "debug" or
                // "info", is written as "warning".
                put("loglevel", when (advanced.logLevel) {
                    "error" -> "error"
                    "none" -> "none"
                    else -> "warning"
                })
            }
            putJsonArray("inbounds") { }
            // Outbounds are matched by tag from routing rules. The order here is block, proxy,
            // direct, then fragment when enabled.
            putJsonArray("outbounds") {
                add(buildJsonObject {
                    put("tag", "block"); put("protocol", "blackhole")
                    putJsonObject("settings") { put("response", buildJsonObject { put("type", "http") }) }
                })
                add(outboundObj)
                add(buildJsonObject {
                    put("tag", "direct"); put("protocol", "freedom")
                    // The direct freedom outbound resolves domain targets to IPv4 addresses only.
                    putJsonObject("settings") { put("domainStrategy", "UseIPv4") }
                })
                // Splits the TLS ClientHello with the configured length and interval.
                if (fragment != null) add(buildJsonObject {
                    // This tag is the same string the proxy's sockopt.dialerProxy names, so proxy
                    // connections are dialed through this outbound. "tlshello" limits splitting to
                    // the TLS ClientHello, and the length and interval are copied as configured.
                    put("tag", fragment); put("protocol", "freedom")
                    putJsonObject("settings") {
                        putJsonObject("fragment") {
                            put("packets", "tlshello")
                            put("length", advanced.fragmentLength)
                            put("interval", advanced.fragmentInterval)
                        }
                    }
                })
            }
            putJsonObject("routing") {
                put("domainStrategy", "AsIs")
                putJsonArray("rules") {
                    // The rule objects are copied one by one into the config's rules array.
                    buildRoutingRules(routingMode, smartRules, userDirectSites).forEach { add(it) }
                }
            }
            putJsonObject("dns") {
                putJsonArray("servers") {
                    val servers = advanced.customDNS.split(",").map { it.trim() }.filter { it.isNotEmpty() }
                    val normalizedServers = servers.map { s ->
                        if (s.startsWith("https://") || s.startsWith("tcp://")) s else "https://$s/dns-query"
                    }.ifEmpty {
                        // An empty or blank customDNS falls back to this single DNS-over-HTTPS
                        // server.
                        listOf("https://1.1.1.1/dns-query")
                    }
                    for (server in normalizedServers) {
                        add(server)
                    }
                }
            }
        }

        // The config is serialized as compact JSON text.
        return ConfigResult(config = config.toString())
    }

    /**
     * Builds the streamSettings object from share link parameters.
     */
    fun buildStreamSettings(
        params: LinkedHashMap<String, String>,
        fragment: String?
    ): JsonObject {
        // Keys follow share-link query names. A missing type means "tcp", and a missing security
        // means "none", which writes no security key.
        val transportType = params["type"] ?: "tcp"
        val security = params["security"] ?: "none"

        return buildJsonObject {
            // "splithttp" is written under its newer name "xhttp". Other type values pass through
            // unchanged, including ones that get no settings block below.
            put("network", if (transportType == "splithttp") "xhttp" else transportType)

            // TLS / REALITY
            when (security) {
                "tls" -> {
                    // A missing sni or fp is written as an empty string. For alpn, "h2, http/1.1"
                    // becomes ["h2", "http/1.1"] after trimming.
                    put("security", "tls")
                    putJsonObject("tlsSettings") {
                        put("serverName", params["sni"] ?: "")
                        put("fingerprint", params["fp"] ?: "")
                        if (params["alpn"]?.isNotEmpty() == true) {
                            putJsonArray("alpn") {
                                params["alpn"]!!.split(",").forEach { add(it.trim()) }
                            }
                        }
                        // allowInsecure is written only for allowInsecure=true or insecure=1; any
                        // other value leaves the key out.
                        if (params["allowInsecure"] == "true" || params["insecure"] == "1") {
                            put("allowInsecure", true)
                        }
                    }
                }
                "reality" -> {
                    // Unlike TLS, the fingerprint defaults to "chrome". The keys pbk, sid and spx
                    // supply publicKey, shortId and spiderX, each defaulting to an empty string.
                    put("security", "reality")
                    putJsonObject("realitySettings") {
                        put("serverName", params["sni"] ?: "")
                        put("fingerprint", params["fp"] ?: "chrome")
                        put("publicKey", params["pbk"] ?: "")
                        put("shortId", params["sid"] ?: "")
                        put("spiderX", params["spx"] ?: "")
                    }
                }
            }

            // Transport settings, keyed per transport type
            when (transportType) {
                "raw", "tcp" -> {
                    // tcpSettings is written only for headerType=http. Plain TCP or raw links get
                    // no transport block.
                    if (params["headerType"] == "http") {
                        putJsonObject("tcpSettings") {
                            putJsonObject("header") {
                                put("type", "http")
                                putJsonObject("request") {
                                    putJsonArray("path") { add(params["path"] ?: "/") }
                                    putJsonObject("headers") {
                                        // An empty host falls back to sni, and if both are missing
                                        // no Host header is written. For example, host="" with
                                        // sni="a.b" gives Host ["a.b"].
                                        val hostVal = params["host"]?.takeIf { it.isNotEmpty() } ?: params["sni"]
                                        if (!hostVal.isNullOrEmpty()) {
                                            putJsonArray("Host") { add(hostVal) }
                                        }
                                        putJsonArray("User-Agent") {
                                            add(
                                                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) " +
                                                "AppleWebKit/537.36 (KHTML, like Gecko) " +
                                                "Chrome/120.0.0.0 Safari/537.36"
                                            )
                                        }
                                        putJsonArray("Accept-Encoding") { add("gzip, deflate") }
                                        putJsonArray("Connection") { add("keep-alive") }
                                        put("Pragma", "no-cache")
                                    }
                                }
                            }
                        }
                    }
                }
                "xhttp", "splithttp" -> {
                    // The path defaults to "/" and the mode to "auto". As in the TCP header, an
                    // empty host falls back to sni, and no host key is written when neither is
                    // set.
                    putJsonObject("xhttpSettings") {
                        put("path", params["path"] ?: "/")
                        val hostVal = params["host"]?.takeIf { it.isNotEmpty() } ?: params["sni"]
                        if (!hostVal.isNullOrEmpty()) {
                            put("host", hostVal)
                        }
                        put("mode", params["mode"] ?: "auto")
                    }
                }
                "ws" -> {
                    putJsonObject("wsSettings") {
                        put("path", params["path"] ?: "/")
                        putJsonObject("headers") {
                            // Only a missing host falls back to sni here, so host="" is written as
                            // an empty Host header.
                            put("Host", params["host"] ?: params["sni"] ?: "")
                        }
                        if (params["eh"]?.isNotEmpty() == true) {
                            // The early-data header name is written only when eh is present and
                            // non-empty.
                            put("earlyDataHeaderName", params["eh"]!!)
                        }
                    }
                }
                "grpc" -> {
                    putJsonObject("grpcSettings") {
                        // serviceName falls back to path, then to an empty string. multiMode is
                        // true only for mode=multi.
                        put("serviceName", params["serviceName"] ?: params["path"] ?: "")
                        put("multiMode", params["mode"] == "multi")
                    }
                }
                "httpupgrade" -> {
                    putJsonObject("httpupgradeSettings") {
                        put("path", params["path"] ?: "/")
                        // The path defaults to "/", and the host falls back to sni and then to an
                        // empty string.
                        put("host", params["host"] ?: params["sni"] ?: "")
                    }
                }
            }

            // Sockopt
            if (fragment != null) {
                // Written only when fragment is set: dial through the fragment outbound, with
                // keep-alive timings (idle 15, interval 5).
                putJsonObject("sockopt") {
                    // The dialerProxy value is the fragment outbound's tag as passed in from
                    // buildConfig.
                    put("dialerProxy", fragment)
                    put("tcpKeepAliveIdle", 15)
                    put("tcpKeepAliveInterval", 5)
                }
            }
        }
    }

    /**
     * A missing key or a JSON null returns the default. A number comes back as its text, so
     * "port": 443 read here gives "443".
     */
    fun JsonObject.getStringValue(key: String, default: String): String =
        (this[key]?.jsonPrimitive?.contentOrNull) ?: default

    /**
     * A JSON number is tried first, then a numeric string. So "aid": "0" gives 0, while "abc" or a
     * missing key gives the default.
     */
    fun JsonObject.getIntValue(key: String, default: Int): Int =
        (this[key]?.jsonPrimitive?.intOrNull) ?: (this[key]?.jsonPrimitive?.contentOrNull?.toIntOrNull()) ?: default

    // ── URI parser ─────────────────────────────────────
    internal fun parseUrl(shareLink: String, prefix: String): ParsedProxyUri {
        var url = shareLink

        // Strip the scheme prefix, also when it is not at the start
        val stripped = url.removePrefix(prefix)
        if (stripped.length == url.length) {
            val idx = url.indexOf(prefix)
            if (idx >= 0) {
                url = url.substring(prefix.length + idx)
            }
        } else {
            url = stripped
        }

        // Split fragment (remarks)
        val fragIdx = url.lastIndexOf('#')
        val remarks: String
        if (fragIdx >= 0) {
            // Remarks are the URL-decoded text after the last '#'. Text that cannot be decoded
            // gives an empty string.
            remarks = url.substring(fragIdx + 1).urlDecodeOrNull() ?: ""
            url = url.substring(0, fragIdx)
        } else {
            remarks = ""
        }

        val params = linkedMapOf<String, String>()
        val qIdx = url.indexOf('?')
        // Only the first '?' starts the query, and pairs without '=' are skipped. Keys stay raw,
        // while values are URL-decoded with a raw fallback; a repeated key keeps its last value.
        // For example, "type=ws&path=%2Fws&flag" gives type "ws" and path "/ws".
        if (qIdx >= 0) {
            val queryStr = url.substring(qIdx + 1)
            url = url.substring(0, qIdx)

            for (pair in queryStr.split("&")) {
                val eqIdx = pair.indexOf('=')
                if (eqIdx >= 0) {
                    val key = pair.substring(0, eqIdx)
                    val value = pair.substring(eqIdx + 1).urlDecodeOrNull() ?: pair.substring(eqIdx + 1)
                    params[key] = value
                }
            }
        }

        var uuid = ""
        var server = ""
        var port = 443

        val atIdx = url.indexOf('@')
        // The first '@' separates userinfo from host and port. Without one, uuid and server stay
        // empty and the port stays 443.
        if (atIdx >= 0) {
            uuid = url.substring(0, atIdx)
            val hostPort = url.substring(atIdx + 1)

            // For bracketed IPv6, "[2001:db8::1]:8443" gives server "2001:db8::1" and port 8443. A
            // missing ']' leaves the server empty.
            if (hostPort.startsWith("[")) {
                val bracketIdx = hostPort.indexOf(']')
                if (bracketIdx >= 0) {
                    server = hostPort.substring(1, bracketIdx)
                    val afterBracket = hostPort.substring(bracketIdx + 1)
                    if (afterBracket.startsWith(":")) {
                        port = afterBracket.substring(1).substringBefore('/').toIntOrNull() ?: 443
                    }
                }
            } else {
                // The first colon ends the host, and the port is cut before any '/'. For example,
                // "host:abc" gives port 443.
                val colonIdx = hostPort.indexOf(':')
                if (colonIdx >= 0) {
                    server = hostPort.substring(0, colonIdx)
                    port = hostPort.substring(colonIdx + 1).substringBefore('/').toIntOrNull() ?: 443
                } else {
                    server = hostPort
                }
            }
        }

        // The params map returned here is the mutable map that the Trojan branch later adds a
        // default security to.
        return ParsedProxyUri(uuid, server, port, params, remarks)
    }
}
