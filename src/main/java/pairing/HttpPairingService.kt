/*
 * Talks to the pairing server over HTTPS: createPairing asks for a code, pollPairing checks
 * whether it has been claimed, and cancel withdraws it. Each call serializes a small JSON body and
 * hands it to postFirstReachable. That method posts to the base URLs in turn on the IO dispatcher
 * and turns each reply into a PairingHttpResponse through parse, which caps the body size. The
 * `state` field is shared by all calls and remembers which base URL last gave a definitive answer,
 * so later requests start there. Server values are checked or clamped before they become
 * PairingResult or PollResult values.
 */
package pairing

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Construction throws IllegalArgumentException when baseUrls leaves no usable entry or contains
 * one that is not https.
 */
class HttpPairingService(baseUrls: ArrayList<String>) : PairingApi {

    /**
     * The normalized code is appended to this prefix to build the link stored in PairingCode.
     */
    private val botPrefix: String = "https://t.me/example_pairing_bot?start=tv-"

    /**
     * Sent as CreateBody.platform, cut to at most 32 characters before encoding.
     */
    private val platform: String = "android-tv"

    /**
     * Sent as CreateBody.appVersion, also cut to 32 characters.
     */
    private val appVersion: String = "0.2.1"

    /**
     * Unknown keys in server replies are skipped, so extra fields don't fail decoding; other
     * decode errors are caught at the call sites.
     */
    internal val json: Json = Json { ignoreUnknownKeys = true }

    @JvmField
    val httpClient: OkHttpClient =
            okhttp3.OkHttpClient.Builder()
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .also {
                        builder ->
                        builder.followSslRedirects(false)
                        // With redirects off, a 3xx reply comes back as is; since it is neither
                        // 404 nor 5xx, postFirstReachable stops on it, and the callers map it to
                        // CreateFailed or PollFailed.
                        builder.followRedirects(false)
                        // OkHttp may retry a failed connection on its own before an IOException
                        // reaches postFirstReachable.
                        builder.retryOnConnectionFailure(true)
                    }
                    .build()

    /**
     * Runs the blocking execute() calls in postFirstReachable.
     */
    internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * Each entry is trimmed, all trailing slashes are removed so that a path like
     * "/api/v1/tv/pair" joins with a single slash, and blank entries are dropped.
     */
    @JvmField
    val pairingBaseUrls: List<String> =
            baseUrls
                    .map { it.trim().trimEnd('/') }
                    .filter { base -> base.isNotEmpty() }
                    .also { bases ->
                        require(bases.isNotEmpty()) { "no pairing base URL" }
                        require(bases.all { base -> base.startsWith("https://") }) {
                            "pairing base URL must be https"
                        }
                    }

    /**
     * Maps the create reply to a PairingResult: NoResponse when no host answered at all,
     * CodeCreated only for a 200 or 201 whose code and token pass PairingPatterns,
     * CreateRateLimited for 429, and CreateFailed otherwise.
     */
    override suspend fun createPairing(): PairingResult {
        val body: String =
                json.encodeToString(
                        CreateBody.serializer(),
                        CreateBody(platform = platform.take(32), appVersion = appVersion.take(32)),
                )
        // Null only when every base URL threw; if all of them answered 404 or 5xx, the last such
        // reply arrives here and ends as CreateFailed.
        return when (val response = postFirstReachable("/api/v1/tv/pair", body)) {
            null -> PairingResult.NoResponse
            else -> {
                var result: PairingResult = PairingResult.CreateFailed
                when (response.code) {
                    200, 201 -> {
                        result = run {
                            // An empty body or JSON that fails to decode gives null and so
                            // CreateFailed; the content type is not consulted.
                            val parsedOrNull: CreateResponse? =
                                    if (response.body.isNotEmpty()) {
                                        json.runCatching {
                                            decodeFromString(
                                                    CreateResponse.serializer(),
                                                    response.body
                                            )
                                        }
                                                .getOrNull()
                                    } else {
                                        null
                                    }
                            // The code is trimmed and uppercased before matching, so " ab12 " is
                            // checked and stored as "AB12".
                            val normalizedCodeOrNull: String? =
                                    parsedOrNull?.code?.trim()?.uppercase()
                            // The token is only trimmed; its case is kept.
                            val pollTokenOrNull: String? = parsedOrNull?.pollToken?.trim()
                            if (normalizedCodeOrNull == null ||
                                            pollTokenOrNull == null ||
                                            !PairingPatterns.codePattern.matches(
                                                    normalizedCodeOrNull
                                            ) ||
                                            !PairingPatterns.tokenPattern.matches(pollTokenOrNull)
                            ) {
                                PairingResult.CreateFailed
                            } else {
                                // A missing value becomes 600, then it is clamped to 1..900: 0
                                // gives 1 and 5000 gives 900.
                                val ttlSec: Long =
                                        (parsedOrNull?.expiresIn ?: 600L).coerceIn(1L, 900L)
                                // A missing value becomes 3, then it is clamped to 2..30: 1 gives
                                // 2 and 60 gives 30.
                                val pollSec: Long =
                                        (parsedOrNull?.interval ?: 3L).coerceIn(2L, 30L)
                                CodeCreated(
                                    PairingCode(
                                            normalizedCodeOrNull,
                                            pollTokenOrNull,
                                            ttlSec,
                                            botPrefix + normalizedCodeOrNull,
                                            pollSec,
                                    )
                                )
                            }
                        }
                    }
                    // retryAfter is already clamped to 1..600 by parse; a missing or non-numeric
                    // header falls back to 5 seconds.
                    429 ->
                            result =
                                    CreateRateLimited(
                                            response.retryAfter ?: 5L,
                                    )
                    else -> result = PairingResult.CreateFailed
                }
                result
            }
        }
    }

    /**
     * Maps the poll reply to a PollResult. Status codes are checked first, and only a 200 body is
     * decoded and read by its status field.
     */
    override suspend fun pollPairing(pollToken: String): PollResult {
        val body: String =
                json.encodeToString(
                        TokenBody.serializer(),
                        TokenBody(pollToken = pollToken),
                )
        // As in createPairing, null means every host threw; all-404/5xx replies fall to the else
        // branch as PollFailed.
        return when (val response = postFirstReachable("/api/v1/tv/pair/poll", body)) {
            null -> PollResult.NoResponse
            else -> {
                run {
                    when (response.code) {
                        410 -> PollResult.Expired
                        422 -> PollResult.InvalidCode
                        429 -> PollRateLimited(response.retryAfter ?: 5L)
                        // Only 200 counts here; a 201 poll reply is PollFailed.
                        200 -> {
                            val parsedOrNull: PollResponse? =
                                    if (response.body.isNotEmpty()) {
                                        json.runCatching {
                                            decodeFromString(
                                                    PollResponse.serializer(),
                                                    response.body
                                            )
                                        }
                                                .getOrNull()
                                    } else {
                                        null
                                    }
                            // The status string is matched exactly and case-sensitively; an
                            // undecodable or empty body gives a null status and so PollFailed.
                            when (parsedOrNull?.status) {
                                "pending" ->
                                        Pending(
                                                expiresInSec =
                                                        parsedOrNull?.expiresIn?.coerceIn(0L, 900L),
                                        )
                                "paired" ->
                                        run {
                                            // A missing or blank subscriptionUrl gives PollFailed;
                                            // otherwise the URL is only trimmed.
                                            val trimmedUrl: String =
                                                    parsedOrNull?.subscriptionUrl?.trim() ?: ""
                                            if (trimmedUrl.isEmpty()) {
                                                PollResult.PollFailed
                                            } else {
                                                PairedSecret(trimmedUrl)
                                            }
                                        }
                                else -> PollResult.PollFailed
                            }
                        }
                        else -> PollResult.PollFailed
                    }
                }
            }
        }
    }

    /**
     * Sends the token to the cancel endpoint; the reply, whatever its code, is not inspected.
     */
    override suspend fun cancel(pollToken: String) {
        // Every failure is dropped, so callers never see an error.
        runCatching {
            val body = json.encodeToString(TokenBody.serializer(), TokenBody(pollToken))
            postFirstReachable(
                "/api/v1/tv/pair/cancel",
                body,
            )
        }
    }

    /**
     * The index of the last base URL that gave a definitive answer, so that host is tried first.
     */
    @Volatile
    @JvmField
    var state: Int = 0

    // Tries each base URL once, starting at the last one that answered; 404 and 5xx move on to the next.
    internal suspend fun postFirstReachable(path: String, jsonBody: String): PairingHttpResponse? =
            withContext(ioDispatcher) {
                // The start index is read once, so an update by a concurrent call doesn't change
                // this loop's order; with three URLs and state 2 the order is 2, 0, 1.
                val startIndex = state
                // Only 404 and 5xx replies are stored here, so null is returned only when every
                // attempt threw.
                var lastFailure: PairingHttpResponse? = null
                for (offset in pairingBaseUrls.indices) {
                    val index = (startIndex + offset) % pairingBaseUrls.size
                    val request: Request = okhttp3.Request.Builder()
                        .url(pairingBaseUrls[index] + path)
                        .header("Accept", "application/json")
                        .post(jsonBody.toRequestBody(JSON_MEDIA_TYPE))
                        .build()
                    // use() closes the response, so parse must read the body inside this block.
                    val response: PairingHttpResponse = try {
                        httpClient.newCall(request).execute().use { response ->
                            response.parse(this@HttpPairingService)
                        }
                    } catch (exception: IOException) {
                        // Unreachable base URL: try the next one.
                        continue
                    } catch (exception: IllegalArgumentException) {
                        // An IllegalArgumentException from executing or parsing is handled like an
                        // unreachable host.
                        continue
                    }
                    // Any code other than 404 or 5xx is a definitive answer, so 400 stops here
                    // while 503 moves on; the index is saved so the next call starts at this host.
                    if (response.success || (response.code != 404 && response.code !in 500..599)) {
                        state = index
                        return@withContext response
                    }
                    // The most recent 404/5xx reply wins if no host answers definitively.
                    lastFailure = response
                }
                // Null if no URL responded.
                lastFailure
            }

    companion object {
        @JvmField
        val JSON_MEDIA_TYPE: MediaType =
                "application/json; charset=utf-8".toMediaType()

        /**
         * Reads up to one byte past the limit, so a body of exactly 16384 bytes is kept and one of
         * 16385 or more becomes "". The text is decoded as UTF-8 whatever charset is declared.
         */
        @JvmStatic
        fun Response.parse(service: HttpPairingService): PairingHttpResponse {
            val bodyOrNull: ResponseBody? = body
            // Bodies larger than the limit are treated as empty.
            val bodyText: String = bodyOrNull?.source()?.let { source ->
                source.request(RESPONSE_BODY_LIMIT_BYTES + 1)
                source.buffer.size.coerceAtMost(RESPONSE_BODY_LIMIT_BYTES + 1).let { bytes ->
                    if (bytes > RESPONSE_BODY_LIMIT_BYTES) "" else source.buffer.readString(bytes,
                            Charsets.UTF_8)
                }
            } ?: ""
            // Retry-After is accepted only as whole seconds, trimmed and clamped to 1..600, so "0"
            // gives 1 and "3600" gives 600; an HTTP-date value gives null. isJsonContentType
            // ignores parameters such as charset but needs the subtype to be exactly "json".
            return PairingHttpResponse(
                    code = code,
                    body = bodyText,
                    retryAfter = header("Retry-After")?.trim()
                            ?.toLongOrNull()?.coerceIn(1L, 600L),
                    isJsonContentType = bodyOrNull?.contentType()?.let { mediaType ->
                        mediaType.type == "application" && mediaType.subtype == "json"
                    } == true,
            )
        }

        /**
         * 16 * 1024 = 16384 bytes.
         */
        private const val RESPONSE_BODY_LIMIT_BYTES: Long = 16 * 1024
    }
}
