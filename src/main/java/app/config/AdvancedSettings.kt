/*
 * Immutable bundle of advanced options: log level, custom DNS, mux switch and concurrency, plus
 * fragment switch, length and interval kept as strings.
 */
package app.config

public data class AdvancedSettings(
    public final val logLevel: String,
    public final val customDNS: String,
    public final val muxEnabled: Boolean,
    public final val muxConcurrency: Int,
    public final val fragmentEnabled: Boolean,
    public final val fragmentLength: String,
    public final val fragmentInterval: String,
)
