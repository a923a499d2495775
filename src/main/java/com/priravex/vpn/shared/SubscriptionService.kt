package com.priravex.vpn.shared

import app.config.ServerListParser
import app.config.Subscription
import config.SubscriptionStatus
import config.failure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/** Fetches a subscription link: its body is the list of share links that ServerListParser reads. */
class SubscriptionService {
    private val client = OkHttpClient()

    /** An HTTP error throws; a body with no usable server gives the "error.no_servers" failure. */
    suspend fun fetchSubscription(url: String): Subscription = withContext(Dispatchers.IO) {
        val body = client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            response.body.string()
        }
        val servers = ServerListParser.parseShareLinks(body).first
        if (servers.isEmpty()) Subscription.failure("error.no_servers")
        else Subscription(SubscriptionStatus.active, servers, null, System.currentTimeMillis(), null)
    }
}
