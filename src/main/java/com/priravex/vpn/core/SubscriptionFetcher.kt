/*
 * Declares the suspend contract for turning a URL into a Subscription.
 */
package com.priravex.vpn.core

import app.config.Subscription

/**
 * Fetches subscription content from a URL.
 */
interface SubscriptionFetcher {
    suspend fun fetch(url: String): Subscription
}
