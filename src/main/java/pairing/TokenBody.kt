/*
 * JSON body carrying only the poll token, used for poll and cancel.
 */
package pairing

import kotlinx.serialization.Serializable

@Serializable internal data class TokenBody(val pollToken: String)
