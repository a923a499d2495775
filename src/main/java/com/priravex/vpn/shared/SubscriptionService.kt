/*
 * Downloads a subscription URL with OkHttp on the IO dispatcher and turns the body into a
 * Subscription, using ServerListParser's first result as the server list.
 */
package com.priravex.vpn.shared

import app.config.ServerListParser
import app.config.Subscription
import app.config.SubscriptionStatus
import app.config.failure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Fetches a subscription link: its body is the list of share links that ServerListParser reads. */
class SubscriptionService {
    /**
     * One client per service instance, reused for every fetch.
     */
    private val client = OkHttpClient()

    /**
     * A failed connection throws; an HTTP error status gives the "error.invalid_response" failure, a blank
     * body "error.empty_response" and a body with no usable server "error.no_servers".
     */
    suspend fun fetchSubscription(url: String): Subscription = withContext(Dispatchers.IO) {
        // use closes the response; a non-2xx status maps to null, and the elvis then returns the
        // invalid-response failure.
        val body = client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (response.isSuccessful) response.body.string() else null
        } ?: return@withContext Subscription.failure("error.invalid_response")
        if (body.isBlank()) return@withContext Subscription.failure("error.empty_response")
        // Only the first element of the parser's pair is used; a body that yields no servers
        // becomes a failure rather than an empty active subscription.
        val servers = ServerListParser.parseShareLinks(body).first
        if (servers.isEmpty()) Subscription.failure("error.no_servers")
        else Subscription(SubscriptionStatus.active, servers, null, System.currentTimeMillis(), null)
    }
}
