/*
 * Keeps the smart-routing rules current from three sources. getSmartRoutingRules takes the mutex
 * and runs fetch on the IO dispatcher. fetch asks readCache for the stored entry and returns
 * Cached while it is fresh; otherwise it sends a conditional GET and writes a 200 or 304 answer
 * back through CacheStorage. The cache file is the only shared state: current and readCache read
 * it without the mutex, and each write replaces it with a single move. current needs no earlier
 * fetch, because it falls back to the bundled snapshot, parsed with enforceMinimum false unlike
 * cached text.
 */
package app.config

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/** The smart-routing rules: fetched from the origin, cached on disk, the bundled snapshot as last resort. */
class RoutingRulesStore(
    directory: () -> File,
    httpClient: OkHttpClient
) {
    /**
     * The directory provider is asked again on every access to storage.directory, so a changed or
     * deleted directory is picked up and recreated.
     */
    private val storage = CacheStorage(directory)
    private val supplier: () -> String = RoutingSnapshotLoader::raw
    private val baseUrl = "https://service.example"
    /**
     * One clock serves both the freshness test and fetchedAtMs, so both use the same time base.
     */
    private val clock: () -> Long = currentTimeMillis
    private val cacheTtlMillis = TimeUnit.HOURS.toMillis(12)
    /**
     * newBuilder keeps the given client's pool and other settings but sets 5 s timeouts for this
     * store only; the passed client is not changed.
     */
    private val client = httpClient.newBuilder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .build()
    private val mutex = Mutex()

    /**
     * Loads run one at a time, so concurrent calls never interleave their cache reads and writes;
     * the network and file work runs on the IO dispatcher.
     */
    suspend fun getSmartRoutingRules(forceRefresh: Boolean): RulesResult = mutex.withLock {
        withContext(Dispatchers.IO) { fetch(forceRefresh) }
    }

    /** The cached rules, else the bundled snapshot's, else none. */
    fun current(): RoutingRules = readCache()?.second
        ?: (RoutingRulesParser.parseRules(supplier(), false) as? ValidRules)?.rules
        ?: RoutingRules.EMPTY

    private fun fetch(force: Boolean): RulesResult {
        // readCache reparses with the minimum enforced, so a missing, corrupt or too-small cache
        // leaves cached null and the request goes out without If-None-Match.
        val cached: CachedRoutingRules? = readCache()?.first
        // The age must fall in [0, 12 h), that is 0 to 43,200,000 ms; a stored time in the future
        // gives a negative age and forces a refetch.
        val cachedIsFresh = !force && cached != null &&
            clock().minus(cached.fetchedAtMs) in 0..<cacheTtlMillis
        if (cachedIsFresh) return RulesResult.Cached
        var conditionalRequest = Request.Builder().url("$baseUrl/api/routing/smart").method("GET", null)
        // When an ETag is stored, the origin can answer 304 instead of resending an unchanged
        // body.
        cached
            ?.etag
            ?.let { conditionalRequest = conditionalRequest.header("If-None-Match", it) }
        // A failed cache write also throws IOException, from writeText or Files.move, so it ends
        // here as Unavailable too.
        return try {
            var response = client.newCall(conditionalRequest.build()).execute()
            response.use {
                // A 304 with no cached entry, or any other status such as 500, falls through to
                // Unavailable.
                when {
                    it.code == 304 && cached != null -> {
                        // The origin confirmed the cached snapshot is still current, so
                        // restart its freshness window.
                        storage.write(
                            CachedRoutingRules(
                                raw = cached.raw,
                                etag = cached.etag,
                                fetchedAtMs = clock()
                            )
                        )
                        RulesResult.NotModified
                    }

                    it.code == 200 -> {
                        // Reject oversized bodies before decoding them.
                        val bodyBytes = it.body!!.bytes()
                        // Exactly 8,388,608 bytes still goes on to decoding; 8,388,609 gives
                        // Malformed.
                        when {
                            // 8,388,608 bytes is 8 MiB.
                            bodyBytes.size > 8_388_608L ->
                                RulesResult.Failure(FailureReason.Malformed)

                            else -> {
                                // This String constructor replaces invalid UTF-8 sequences rather
                                // than throwing, so such a body still reaches the parser.
                                val raw = String(bodyBytes, Charsets.UTF_8)
                                // Only a body that parses is stored; a rejected body leaves the
                                // previous cache in place.
                                when (val result = RoutingRulesParser.parseRules(raw, true)) {
                                    is ValidRules -> {
                                        // A missing ETag header stores null, so the next fetch
                                        // sends no If-None-Match and gets a full body.
                                        storage.write(
                                            CachedRoutingRules(
                                                raw = raw,
                                                etag = it.header("ETag"),
                                                fetchedAtMs = clock()
                                            )
                                        )
                                        RulesResult.Updated
                                    }

                                    is Rejected -> RulesResult.Failure(result.reason)
                                }
                            }
                        }
                    }

                    else -> RulesResult.Unavailable
                }
            }
        } catch (e: IOException) {
            // Network failures, including the 5 s connect, read and write timeouts, map to
            // Unavailable instead of propagating.
            RulesResult.Unavailable
        }
    }

    /**
     * Returns both the stored entry and its parsed rules: fetch uses the entry for freshness and
     * the ETag, current uses the rules. A failed cast such as json["raw"] as JsonPrimitive throws
     * inside runCatching and so also yields null.
     */
    fun readCache(): Pair<CachedRoutingRules, RoutingRules>? {
        // Any unreadable or incomplete cache file counts as no cache.
        val cached = runCatching {
            val json = Json.parseToJsonElement(
                File(storage.directory, "smart-routing-cache.json").readText(Charsets.UTF_8)
            ) as JsonObject
            val raw = (json["raw"] as JsonPrimitive).content
            // A missing or non-string etag becomes null, but a missing raw or non-numeric
            // fetchedAtMs voids the whole entry.
            val etag = (json["etag"] as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull
            (json["fetchedAtMs"] as JsonPrimitive).longOrNull?.let { fetchedAtMs ->
                CachedRoutingRules(raw = raw, etag = etag, fetchedAtMs = fetchedAtMs)
            }
        }.getOrNull() ?: return null
        // The cached text is parsed again, so a cache the parser now rejects is treated as absent.
        val parsed = RoutingRulesParser.parseRules(cached.raw, true) as? ValidRules ?: return null
        return Pair(cached, parsed.rules)
    }
}
