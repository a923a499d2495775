/*
 * Lenient text decoders that return null instead of throwing on bad input.
 */
package app.util

import java.net.URLDecoder
import java.nio.ByteBuffer
import java.util.Base64

/**
 * Base64 text (standard or URL-safe alphabet, padded or not, line breaks allowed) decoded as UTF-8;
 * null when it is not base64 or not UTF-8.
 */
fun String.decodeBase64OrNull(): String? = runCatching {
    // Whitespace is stripped and the URL-safe characters are mapped to the standard ones, since
    // the basic decoder rejects both; it accepts missing padding.
    val text = filterNot { it.isWhitespace() }.replace('-', '+').replace('_', '/')
    // The CharsetDecoder reports malformed UTF-8 as an error, which runCatching turns into null
    // instead of replacement characters.
    Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(Base64.getDecoder().decode(text))).toString()
}.getOrNull()

/** Percent-decoded text, or null when an escape is malformed. */
fun String.urlDecodeOrNull(): String? = try {
    URLDecoder.decode(this, "UTF-8")
} catch (_: IllegalArgumentException) {
    null
}
