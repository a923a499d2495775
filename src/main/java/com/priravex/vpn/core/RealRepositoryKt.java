package com.priravex.vpn.core;

/**
 * Holds a private constant, so the limit is visible only inside this class.
 */
public final class RealRepositoryKt {
    /** Upper bound on server probes run at the same time. */
    private static final int MAX_CONCURRENT_PROBES = 6;
}
