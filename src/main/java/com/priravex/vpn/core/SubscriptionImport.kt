package com.priravex.vpn.core

import java.net.URI
import java.net.URLDecoder

/**
 * Validates a subscription "import source" before the app will fetch it.
 *
 * Only https subscription endpoints (`/api/sub/…` and `/connect/…`) on one of the
 * [allowedHosts] pass.
 */
object SubscriptionImport {

    /**
     * Exact hosts the app is willing to fetch a subscription from. Matched as a whole,
     * not by suffix; subdomains are listed explicitly.
     */
    val allowedHosts: Set<String> = setOf(
        "vpn-panel.example",
        "ru.vpn-panel.example",
        "panel-two.example",
        "panel-three.example",
        "panel-four.example",
        "sub-page-one.example",
        "sub-page-two.example",
        "sub-page-three.example",
    )

    /** Hosts whose `https://<host>/connect/<shortUuid>` links are mapped to the subscription API url. */
    private val compactHosts: Set<String> = setOf(
        "vpn-panel.example",
        "ru.vpn-panel.example",
    )

    sealed interface Result {

        data class Valid(
            /** The validated https subscription URL to fetch. */
            val url: String,
            /** Lowercased host of [url]. */
            val host: String,
        ) : Result

        data class Invalid(val reason: Rejection) : Result
    }

    /** Why a source was rejected. */
    sealed interface Rejection {
        data object BadUrl : Rejection {
            override fun toString(): String = ""
        }
        data object NotHttps : Rejection
        data class HostNotAllowed(val host: String) : Rejection
        data object PathNotAllowed : Rejection
    }

    private fun validateOrReject(url: String): ImportCheck = when (val result = validate(url)) {
        is Result.Valid -> ImportCheck.Ok(result.url, result.host)
        is Result.Invalid -> ImportCheck.Rejected("error.invalid_url")
    }

    /** URL-decoded value of the first [name] parameter in [raw], or null if missing or undecodable. */
    private fun queryParam(raw: String?, name: String): String? {
        if (raw.isNullOrEmpty()) return null
        for (param in raw.split('&')) {
            val kv = param.split('=', limit = 2)
            if (kv.size == 2 && kv[0] == name) {
                return runCatching { URLDecoder.decode(kv[1].replace("+", "%2B"), "UTF-8") }.getOrNull()
            }
        }
        return null
    }

    /**
     * Classifies a share/import source. A `priravex://sub/<shortUuid>` link is mapped to its
     * API url and a `priravex://import?url=…` link to its `url` parameter; anything else is
     * validated as a direct source. Every resulting url goes through [validate].
     */
    fun check(raw: String): ImportCheck {
        val input = raw.trim()
        val uri = runCatching { URI(input) }.getOrNull() ?: return ImportCheck.Rejected("error.invalid_url")
        val scheme = uri.scheme?.lowercase()

        if (scheme == "priravex") {
            val host = uri.host?.lowercase()
            val url = when (host) {
                "sub" -> urlFromShortUuid(uri.path.orEmpty().trim('/').replace("/", ""))
                "import" -> queryParam(uri.rawQuery, "url")
                else -> null
            } ?: return ImportCheck.Rejected("error.invalid_url")
            return validateOrReject(url)
        }
        // A compact `https://<compact host>/connect/<shortUuid>` link is imported through
        // its subscription API url.
        if (scheme == "https") {
            val host = uri.host?.lowercase()
            val segs = (uri.path ?: "").split('/').filter { it.isNotEmpty() }
            if (host != null && host in compactHosts && segs.size == 2 && segs[0] == "connect") {
                urlFromShortUuid(segs[1])?.let { return validateOrReject(it) }
            }
        }
        return validateOrReject(input)
    }

    /** Maps a short subscription id to its https API url (null if unsafe). */
    fun urlFromShortUuid(shortUuid: String): String? {
        val uuid = shortUuid.trim('/', ' ', '\n', '\t')
        if (uuid.isEmpty() || !uuid.all { it.isLetterOrDigit() || it == '-' || it == '_' }) return null
        return "https://sub-page-one.example/api/sub/$uuid"
    }

    /**
     * Validates [raw]: must parse, be https, on an [allowedHosts] host, and have a
     * path we actually fetch (`/api/sub/…` or `/connect/…`).
     */
    fun validate(raw: String): Result {
        val input = raw.trim()
        val uri = runCatching { URI(input) }.getOrNull()
            ?: return Result.Invalid(Rejection.BadUrl)
        val scheme = uri.scheme?.lowercase() ?: return Result.Invalid(Rejection.BadUrl)
        val host = uri.host?.lowercase() ?: return Result.Invalid(Rejection.BadUrl)
        if (host.isEmpty()) return Result.Invalid(Rejection.BadUrl)
        if (scheme != "https") return Result.Invalid(Rejection.NotHttps)
        if (host !in allowedHosts) return Result.Invalid(Rejection.HostNotAllowed(host))
        val path = uri.path.orEmpty()
        if (!path.startsWith("/api/sub/") && !path.startsWith("/connect/")) {
            return Result.Invalid(Rejection.PathNotAllowed)
        }
        return Result.Valid(url = input, host = host)
    }
}
