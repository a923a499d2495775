package com.priravex.vpn.core

import app.config.Subscription

/**
 * What the app knows about the user's subscription.
 *
 * * [None] — no subscription.
 * * [Loading] — the subscription is being loaded.
 * * [Loaded] — a subscription is loaded, with its [host].
 * * [Error] — loading failed, with a [messageKey].
 */
sealed interface SubscriptionState {
    data object None : SubscriptionState
    data object Loading : SubscriptionState
    data class Loaded(val subscription: Subscription, val host: String) : SubscriptionState
    data class Error(val messageKey: String) : SubscriptionState
}
