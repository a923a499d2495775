/*
 * Maps a latency in ms to a tier.
 */
package com.priravex.vpn.core.ui.model

/** How a measured latency reads: the badge colour of a server row. */
enum class LatencyTier { Good, Medium, Poor }

object Latency {
    fun tier(ms: Int): LatencyTier = when {
        // Bounds are exclusive: 149 is Good, 150 Medium, 400 Poor.
        ms < 150 -> LatencyTier.Good
        ms < 400 -> LatencyTier.Medium
        else -> LatencyTier.Poor
    }
}
