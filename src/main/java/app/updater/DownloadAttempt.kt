package app.updater

/** One failed download attempt: the URL, the kind of error and its detail. */
public data class DownloadAttempt(public val url: String, public val error: DownloadError, public val detail: String)
