/*
 * Turns the text of a smart-routing rules list into RoutingRules or a Rejected reason. parseRules
 * parses with the strict JSON instance, checks the version, then cleans each list: domains through
 * normalizeDomainRule, IP ranges through isValidCidr. Every entry is trimmed, lowercased and
 * deduplicated in first-seen order. The object holds only regexes and JSON settings, so calls
 * share no mutable state; RoutingRulesStore passes enforceMinimum true for fetched and cached text
 * and false for the bundled snapshot.
 */
package app.config

import java.net.Inet6Address
import java.net.InetAddress
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

object RoutingRulesParser {
    /**
     * Returns Malformed when the text is not JSON or its root is not an object. When
     * enforceMinimum is true, a list that parses but is too small is rejected as TooSmall instead
     * of being accepted.
     */
    fun parseRules(raw: String, enforceMinimum: Boolean): ParsedRules = when (
        val root = runCatching { JSON.parseToJsonElement(raw) }.getOrNull() as? JsonObject
    ) {
        // A null here covers both a parse exception and a root that is valid JSON but not an
        // object, such as [] or "x".
        null -> Rejected(FailureReason.Malformed)
        else -> {
            // Version must be the JSON number 1. A quoted "1", 1.0, null or a missing key all give
            // UnsupportedVersion.
            if ((root["version"] as? JsonPrimitive)?.takeUnless { it.isString }?.intOrNull != 1) {
                // The version check runs before any list is read, so a version 2 file is refused
                // whatever it contains.
                Rejected(FailureReason.UnsupportedVersion)
            } else {
                val direct = root["direct"] as? JsonObject
                val proxy = root["proxy"] as? JsonObject
                // Entries without a "domain:" or "full:" prefix are dropped. Deduplication runs
                // after lowercasing, so "Domain:X.com" and "domain:x.com" count once.
                val directDomains = direct?.get("domains").jsonStrings().mapNotNull { normalizeDomainRule(it) }.distinct()
                val ips =
                    direct?.get("ips").jsonStrings()
                        .mapNotNull { entry ->
                            val normalized = entry.trim().lowercase()
                            normalized.takeIf { normalized.isValidCidr() }
                        }
                        .distinct()
                val proxyDomains = proxy?.get("domains").jsonStrings().mapNotNull { normalizeDomainRule(it) }.distinct()
                val routingRules = RoutingRules(directDomains = directDomains, directIps = ips, proxyDomains = proxyDomains)
                if (enforceMinimum) {
                    // Only IPv4 ranges count towards the minimum size
                    val count = ips.count { ':' !in it }
                    // Both thresholds must hold, and proxy domains do not count: 199 direct
                    // domains give TooSmall even with 10,000 IPv4 ranges, and 200 domains with 499
                    // IPv4 ranges also give TooSmall, however many IPv6 ranges there are.
                    if (routingRules.directDomains.size < 200) {
                        Rejected(FailureReason.TooSmall)
                    } else if (count < 500) {
                        Rejected(FailureReason.TooSmall)
                    } else {
                        ValidRules(routingRules)
                    }
                } else {
                    // Without the minimum even empty lists pass: {"version":1} gives ValidRules
                    // with all three lists empty.
                    ValidRules(routingRules)
                }
            }
        }
    }


    /**
     * Example: " DOMAIN:Example.COM " gives "domain:example.com". "example.com" (no prefix) and
     * "domain:a..b" (empty label) give null. The 253-character limit applies to the part after the
     * prefix.
     */
    fun normalizeDomainRule(entry: String): String? {
        val normalized = entry.trim().lowercase()
        val prefix: String =
            when {
                normalized.startsWith("domain:") -> "domain:"
                normalized.startsWith("full:") -> "full:"
                else -> return null
            }
        // "full:" alone leaves an empty domain and gives null, and a trailing dot, as in
        // "domain:example.com.", leaves an empty last label and also gives null.
        val domain = normalized.removePrefix(prefix)
        // A label may use letters and digits from any script, with hyphens only inside it: "a-b"
        // passes, "-ab" does not.
        return if (domain.isNotEmpty() && domain.length <= 253 && domain.split('.').all { it.isNotEmpty() && it.length <= 63 && DOMAIN_LABEL_PATTERN.matches(it) }) {
            "$prefix$domain"
        } else {
            null
        }
    }

    // Collects the string values of a JSON array; anything else yields an empty list.
    fun JsonElement?.jsonStrings(): List<String> =
        (this as? JsonArray)?.mapNotNull { element ->
            (element as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull
        } ?: emptyList()


    private fun String.isValidCidr(): Boolean {
        if (contains(':')) return isValidIpv6Cidr()
        val match = IPV4_CIDR_PATTERN.matchEntire(this)
        if (match != null) {
            val (octet1, octet2, octet3, octet4, prefixText) = match.destructured
            val octets = listOf(octet1, octet2, octet3, octet4)
            if (octets.none { !DIGITS_PATTERN.matches(it) || it.toInt() > 255 }) {
                val prefix = prefixText.toInt()
                if (prefix in 8..32) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Accepts, for example, "2001:db8::/32"; "::/0" fails because its prefix is below 16, and
     * "fe80::1/129" fails because its prefix is above 128.
     */
    private fun String.isValidIpv6Cidr(): Boolean {
        val slashIndex = indexOf('/')
        // Covers both a missing slash (-1) and an empty address before it (0).
        if (slashIndex <= 0) {
            return false
        }
        val address = substring(0, slashIndex)
        val prefixText = substring(slashIndex + 1)
        if (prefixText.length !in 1..3 || prefixText.any { !Character.isDigit(it) }) {
            return false
        }
        val prefix = prefixText.toInt()
        if (prefix !in 16..128) {
            return false
        }
        // The character check keeps host names out, so getByName only parses a literal and does no
        // lookup. IPv4-mapped literals come back as Inet4Address and are rejected.
        return if (IPV6_CHARS_PATTERN.matches(address)) {
            runCatching { InetAddress.getByName(address) }.getOrNull() is Inet6Address
        } else {
            false
        }
    }

    /**
     * Non-lenient parsing makes unquoted keys or values fail, which parseRules reports as
     * Malformed.
     */
    val JSON =
        Json {
            explicitNulls = false
            ignoreUnknownKeys = true
            isLenient = false
        }

    /**
     * The optional group lets a one-character label such as "a" pass; underscores are not allowed,
     * so "_dmarc" fails.
     */
    val DOMAIN_LABEL_PATTERN = """^[\p{L}\p{N}]([\p{L}\p{N}-]*[\p{L}\p{N}])?$""".toRegex()

    val IPV4_CIDR_PATTERN =
        """^(\d{1,3})\.(\d{1,3})\.(\d{1,3})\.(\d{1,3})/(\d{1,2})$""".toRegex()

    val IPV6_CHARS_PATTERN = """^[0-9a-fA-F:]+$""".toRegex()

    val DIGITS_PATTERN = """^\d{1,3}$""".toRegex()
}
