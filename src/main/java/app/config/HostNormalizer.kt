/*
 * Turns a list of user-entered host strings into lowercase ASCII domain names. Each entry loses
 * its scheme, path, user part, port, leading "*." and trailing dots. Entries that do not reduce to
 * a valid domain with at least two labels are dropped, duplicates are removed, and the result is
 * capped at 200.
 */
package app.config

import java.net.IDN

object HostNormalizer {
    val URL_SCHEME_PATTERN = "^[a-zA-Z][a-zA-Z0-9+.-]*://".toRegex()
    val LABEL_PATTERN = "^[a-z0-9]([a-z0-9-]*[a-z0-9])?$".toRegex()
    val PORT_PATTERN = ":\\d{1,5}$".toRegex()

    fun normalizeHosts(list: List<String>): List<String> = list
        .mapNotNull { raw ->
            val trimmed = raw.trim()
            if (trimmed.isEmpty()) return@mapNotNull null
            var s = trimmed
            s = URL_SCHEME_PATTERN.replace(s, "")
            val pathStart = s.indexOfFirst { it == '/' || it == '?' || it == '#' }
            if (pathStart >= 0) s = s.substring(0, pathStart)
            // The last '@' is used, so only the text after any user info is kept.
            val atIndex = s.lastIndexOf('@')
            if (atIndex >= 0) s = s.substring(atIndex + 1)
            s = PORT_PATTERN.replace(s, "")
            s = s.removePrefix("*.").trimEnd('.').lowercase()
            if (s.isEmpty()) return@mapNotNull null
            val ascii = try {
                IDN.toASCII(s, IDN.ALLOW_UNASSIGNED).lowercase()
            } catch (_: IllegalArgumentException) {
                return@mapNotNull null
            }
            if (ascii.length > 253) return@mapNotNull null
            val labels = ascii.split('.')
            if (labels.size < 2) return@mapNotNull null
            if (!labels.all { it.length <= 63 && LABEL_PATTERN.matches(it) }) {
                return@mapNotNull null
            }
            // An all-digit last label means a bare IP address, not a host name
            if (labels.last().all { it.isDigit() }) return@mapNotNull null
            ascii
        }
        .distinct()
        .take(200)
}
