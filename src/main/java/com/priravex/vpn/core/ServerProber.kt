/*
 * Declares the single-server probe contract that yields milliseconds or null.
 */
package com.priravex.vpn.core

import app.config.Server

/**
 * Probes a single server: the time in ms, or null when the probe fails.
 */
interface ServerProber {
    suspend fun probe(server: Server): Int?
}
