/*
 * Interfaces for fetching update metadata, and the result and error types of fetches and
 * downloads.
 */
package app.updater

/** Where the update metadata comes from. */
interface Endpoint {
    /** Tries [candidates] in order; the first envelope that verifies wins. */
    fun fetch(candidates: List<String>): UpdateManifest
}

/** A metadata fetch: [ManifestOk] or [FailedErrors]. */
interface UpdateManifest

/** A download: [DownloadOk] or [FailedAttempts]. */
interface DownloadResult

/**
 * Http and Network come from caught exceptions, TooBig and Truncated from size mismatches, and
 * Storage from a failed rename.
 */
enum class DownloadError { Http, Network, TooBig, Truncated, Storage }
