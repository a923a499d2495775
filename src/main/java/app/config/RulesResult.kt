/*
 * Defines the outcomes of loading and parsing rules, plus the two local sources behind them.
 * RoutingRulesStore writes smart-routing-cache.json through CacheStorage, with the raw, etag and
 * fetchedAtMs fields that readCache expects. RoutingSnapshotLoader reads the bundled snapshot that
 * current falls back to.
 */
package app.config

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** What a load of the smart-routing rules did. */
sealed interface RulesResult {
    /** The cache is fresh; nothing was fetched. */
    data object Cached : RulesResult

    /** The origin confirmed the cached rules. */
    data object NotModified : RulesResult

    /** New rules were fetched and cached. */
    data object Updated : RulesResult

    /** The origin could not be reached or answered with another status. */
    data object Unavailable : RulesResult

    /** The origin sent rules that were refused; the old cache stays. */
    data class Failure(val reason: FailureReason) : RulesResult
}

/** Why a rules text was refused. */
enum class FailureReason { Malformed, UnsupportedVersion, TooSmall }

/** The result of parsing a rules text. */
sealed interface ParsedRules

data class Rejected(val reason: FailureReason) : ParsedRules

/** The rules cache file, smart-routing-cache.json, in the directory that [dirProvider] gives. */
class CacheStorage(private val dirProvider: () -> File) {
    /**
     * Each read calls the provider and then mkdirs, so a directory that cannot be made surfaces as
     * an IOException when the file is written.
     */
    val directory: File get() = dirProvider().apply { mkdirs() }

    /** Replaces the cache in one step: a temporary file moved over it. */
    fun write(entry: CachedRoutingRules) {
        // A null etag is written as JSON null, which the isString check in readCache turns back
        // into null.
        val text = buildJsonObject {
            put("raw", entry.raw)
            put("etag", entry.etag)
            put("fetchedAtMs", entry.fetchedAtMs)
        }.toString()
        // The temporary file sits in the same directory so the move stays within one file system,
        // which ATOMIC_MOVE needs or Files.move throws.
        val tmp = File(directory, "smart-routing-cache.json.tmp")
        tmp.writeText(text, Charsets.UTF_8)
        Files.move(
            tmp.toPath(), File(directory, "smart-routing-cache.json").toPath(),
            StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE,
        )
    }
}

/** The rules bundled with the app, used until the origin's have been fetched. */
object RoutingSnapshotLoader {
    /**
     * The leading slash makes the path absolute from the class path root rather than relative to
     * the package of RoutingRulesStore.
     */
    fun raw(): String {
        val stream = RoutingRulesStore::class.java.getResourceAsStream("/smart-routing-snapshot.json")
            ?: throw IllegalStateException("Missing bundled resource /smart-routing-snapshot.json")
        // use closes the stream even when reading throws, and the whole resource is read into
        // memory before decoding.
        return stream.use { String(it.readBytes(), Charsets.UTF_8) }
    }
}
