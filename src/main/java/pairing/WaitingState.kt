/*
 * State shown while a code awaits approval, with its expiry time and connection-problem flag.
 */
package pairing

data class WaitingState(
    val code: String,
    val botUrl: String,
    val expiresAtMs: Long,
    val connectionProblem: Boolean,
) : ConnectionState
