/*
 * Poll result for a code still awaiting approval. Its optional remaining seconds can only shorten
 * the local expiry.
 */
package pairing

data class Pending(val expiresInSec: Long?) : PollResult
