/*
 * Asks the pairing service to drop a code: the code goes into a JSON TokenBody and is posted to
 * the cancel path through postFirstReachable, on the service's IO dispatcher.
 */
package pairing

import kotlinx.coroutines.withContext

public suspend fun cancelPairing(client: LoginPoller, code: String) {
    // Every failure, including the cast below on a different service type, is dropped, so callers
    // never see an error.
    runCatching {
        val service = client.service as HttpPairingService
        val body = service.json.encodeToString(TokenBody.serializer(), TokenBody(code))
        @Suppress("SwallowedException")
        withContext(service.ioDispatcher) {
            service.postFirstReachable(
                "/api/v1/tv/pair/cancel",
                body,
            )
        }
    }
}
