package pairing

/**
 * Pairing code; [toString] masks all but the first two characters of [code].
 */
public class PairingCode(
    public val code: String,
    public val pollToken: String,
    public val ttl: Long,
    public val botUrl: String,
    public val every: Long,
) {
    /**
     * Only the first two characters are printed; pollToken and botUrl are left out. A code of two
     * characters or fewer is printed whole.
     */
    override fun toString(): String =
        "PairingCode(${code.take(2)}******, ttl=$ttl, every=$every)"
}
