/*
 * Declares the calls the TV makes to the pairing service and the result types they return. The
 * result interfaces are open: data objects stand for answers that carry nothing, and classes such
 * as CodeCreated or Pending stand for answers that carry data. PairingHttpResponse is one raw
 * reply from the service.
 */
package pairing

/**
 * The pairing service as the TV uses it: ask for a code, poll it until the phone answers, and
 * drop it when the screen gives up on it.
 */
interface PairingApi {
    suspend fun createPairing(): PairingResult

    suspend fun pollPairing(pollToken: String): PollResult

    /**
     * Errors are swallowed: the server drops a code that nobody polls when it expires anyway.
     */
    suspend fun cancel(pollToken: String)
}

/**
 * A created code ([CodeCreated]), a rate limit ([CreateRateLimited]), or one of the failures below.
 */
interface PairingResult {
    data object NoResponse : PairingResult

    data object CreateFailed : PairingResult
}

/**
 * [Pending], paired ([PairedSecret]), slow down ([PollRateLimited]), or one of the answers below.
 */
interface PollResult {
    data object Expired : PollResult

    data object InvalidCode : PollResult

    data object NoResponse : PollResult

    data object PollFailed : PollResult
}

/**
 * One reply of the pairing service; [retryAfter] is in seconds.
 */
data class PairingHttpResponse(
    @JvmField val code: Int,
    val body: String,
    val retryAfter: Long?,
    val isJsonContentType: Boolean,
) {
    /**
     * The range is inclusive, so 200 and 299 count as success and 199 or 300 do not.
     */
    val success: Boolean get() = code in 200..299
}
