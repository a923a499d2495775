/*
 * Raw routing-rules text with an optional etag and its fetch time in milliseconds.
 */
package app.config

public data class CachedRoutingRules(
    public final val raw: String,
    public final val etag: String?,
    public final val fetchedAtMs: Long,
)
