package app.config

/** A subscription that could not be had: error status, no servers, [messageKey] as its message. */
fun Subscription.Companion.failure(messageKey: String): Subscription =
    Subscription(SubscriptionStatus.error, emptyList(), messageKey, System.currentTimeMillis(), null)
