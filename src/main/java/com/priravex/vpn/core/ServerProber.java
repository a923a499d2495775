package com.priravex.vpn.core;

import D2.d_2;
import app.config.v_2;

/**
 * Probes a single server; a suspending call completed through the given continuation.
 */
public interface ServerProber {
    /**
     * Returns the probe result, or a suspension marker when the call suspends.
     */
    Object probe(v_2 s, d_2 $completion);
}
