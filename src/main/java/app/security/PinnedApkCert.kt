/*
 * Turns the pinned certificate text into a set of fingerprints. parse skips blank and # lines,
 * normalizes the rest and requires 64 lowercase hex characters, so one bad entry throws
 * IllegalArgumentException instead of being skipped. Every line of PINNED_CERTS is a comment, so
 * parse returns an empty set.
 */
package app.security

import java.util.Locale

/**
 * Pinned certificates that may sign update APKs.
 */
object PinnedApkCert {
    /** One SHA-256 fingerprint per line (hex, ':' and spaces allowed). Empty lines and `#` comments are ignored. */
    fun parse(): Set<String> {
        val certs = LinkedHashSet<String>()
        // Both newline and ';' separate entries, as in PinnedKeys.
        for (raw in PINNED_CERTS.split('\n', ';')) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            val fingerprint = normalizeFingerprint(line)
            // 32 colon-separated byte pairs such as "AB:CD:…" normalize to 64 characters and pass;
            // the LinkedHashSet keeps first-seen order and drops a repeat written in another case.
            require(FINGERPRINT_PATTERN.matches(fingerprint)) { "pinned cert must be a SHA-256 fingerprint" }
            certs += fingerprint
        }
        return certs
    }

    private val FINGERPRINT_PATTERN = Regex("^[0-9a-f]{64}$")

    private const val PINNED_CERTS =
        "# SHA-256 fingerprints of the certificates that sign update APKs, one per line.\n" +
            "# Empty (no fingerprint lines) = the updater is off: it never offers an update.\n" +
            "# The owner adds the release certificate's fingerprint here.\n"
}

/** Lowercase hex without ':' or spaces, the form in which fingerprints are compared. */
fun normalizeFingerprint(fingerprint: String): String =
    fingerprint.replace(":", "").replace(" ", "").lowercase(Locale.ROOT)
