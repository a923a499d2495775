/*
 * JSON body posted to the pairing-create endpoint, carrying platform and app version.
 */
package pairing

import kotlinx.serialization.Serializable

@Serializable
internal data class CreateBody(
        val platform: String,
        val appVersion: String,
)
