package app.updater

/** An update that [UpdatePolicy.decide] accepted. */
public data class Available(
    val release: FlavorRelease,
    val forced: Boolean,
    /** Issuance time of the verified offer. */
    val issuedAt: Long,
) : Decision {
    /**
     * Always true, so check records both timestamps for every accepted offer.
     */
    override val isAvailable: Boolean get() = true
}
