/*
 * Stateless checks on parsed JSON and on URLs. parseJsonObject first bounds nesting with a
 * character scan and only then parses, returning null instead of throwing. getLongValue and
 * getStringValue each read one key of the resulting x_2, and each refuses the other's kind of
 * primitive. asNumberPrimitive is the test behind getLongValue, and isAllowedUrl vets URL strings.
 */
package app.font

import app.updater.UpdatePayloadParser
import java.net.URI
import java.util.Locale
import kotlinx.serialization.json.JsonElement as m_2
import kotlinx.serialization.json.JsonObject as x_2
import kotlinx.serialization.json.JsonPrimitive as C_2
import kotlinx.serialization.json.longOrNull

/** The JSON and URL checks of the update envelope and payload. */
object FontUtils {
    /**
     * A number 5 gives 5 and a quoted "5" gives null; "-" passes asNumberPrimitive, but longOrNull
     * turns it into null. A value beyond the Long range also gives null.
     */
    @JvmStatic
    fun getLongValue(key: String, obj: x_2): Long? {
        val primitive = asNumberPrimitive(obj.get(key))
        // The result is null when the key is absent or the element fails asNumberPrimitive.
        return if (primitive != null) primitive.longOrNull else null
    }

    @JvmStatic
    fun parseJsonObject(bytes: ByteArray): x_2? {
        val jsonString = String(bytes, Charsets.UTF_8)
        val MAX_JSON_DEPTH = 16

        // This pre-scan rejects input nested deeper than MAX_JSON_DEPTH before the parser sees
        // it. Brackets inside strings are skipped, and an escape skips the next character. For
        // example, 17 nested '[' returns null.
        var isInString = false

        var isEscaped = false

        var depth = 0

        // For example {"a":[1]} peaks at depth 2, and in {"b":"[{"} only the outer brace counts.
        for (claim in jsonString) {
            if (isInString) {
                if (isEscaped) {
                    isEscaped = false
                } else {
                    when (claim) {
                        '\\' -> isEscaped = true
                        '"' -> isInString = false
                        else -> {}
                    }
                }
            } else {
                when (claim) {
                    '"' -> isInString = true
                    '{', '[' -> {
                        depth++
                        if (depth > MAX_JSON_DEPTH) {
                            // JSON depth exceeds maximum. Defaulting to null.
                            return null
                        }
                    }
                    '}', ']' -> depth--
                    else -> {}
                }
            }
        }

        // StackOverflowError is an Error, not an Exception, so it needs its own clause to be
        // turned into null.
        return try {
            // The result is null when the parsed value is not an x_2.
            UpdatePayloadParser.json.parseToJsonElement(jsonString) as? x_2
        } catch (e: Exception) {
            // Error parsing JSON. Defaulting to null.
            null
        } catch (e: StackOverflowError) {
            // StackOverflowError parsing JSON. Defaulting to null.
            null
        }
    }

    @JvmStatic
    fun getStringValue(
        key: String,
        obj: x_2
    ): String?
    {
        val element = obj.get(key)

        val primitive: C_2? = if (element is C_2) element else null

        // Only C_2 elements for which isString holds give a string, which is the opposite branch
        // from asNumberPrimitive.
        return if (primitive != null && primitive.isString) {
            primitive.content
        } else {
            null
        }
    }

    // Accepts https URLs (and http when allowed) with a host and without user info
    @JvmStatic
    fun isAllowedUrl(url: String, allowHttp: Boolean): Boolean {
        // A malformed string, such as one containing a space, makes the URI constructor throw, and
        // that returns false.
        val uri = try {
            URI(url)
        } catch (e: Exception) {
            return false
        }
        val scheme = uri.scheme
        // A relative URL has no scheme and falls through to false.
        if (scheme != null) {
            // Locale.ROOT keeps the comparison independent of the device locale's case rules.
            val lowerScheme = scheme.lowercase(Locale.ROOT)
            if (lowerScheme != "https" && (!allowHttp || lowerScheme != "http")) {
                return false
            }
            val host = uri.host
            if (host != null && host.length != 0 && uri.rawUserInfo == null) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun asNumberPrimitive(element: m_2?): C_2? {
        val primitive = element as? C_2 ?: return null
        return if (primitive.isString) {
            null
        } else {
            // Only digits and '-' pass, so "1.5" and "1e3" are rejected, while "-", "1-2" and
            // an empty content pass because all() is true on an empty string.
            val isNumber = primitive.content.all { it.isDigit() || it == '-' }
            if (isNumber) primitive else null
        }
    }
}
