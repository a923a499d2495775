package app.updater

/** An update that [UpdatePolicy.decide] accepted. */
public data class AvailableResult(
    val release: FlavorRelease,
    val forced: Boolean,
    /** Issuance time of the verified offer. */
    val issuedAt: Long,
) : UpdateStatus {
    /**
     * Always true, so check records both timestamps for every accepted offer.
     */
    override val isPermanent: Boolean get() = true
}
