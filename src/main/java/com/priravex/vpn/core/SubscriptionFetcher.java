package com.priravex.vpn.core;

import D2.d_2;

/**
 * Fetches subscription content from a URL.
 */
public interface SubscriptionFetcher {
    /**
     * The result is returned as Object, so callers cast it themselves.
     */
    Object fetch(String url, d_2 continuation);
}
