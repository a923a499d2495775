/*
 * Turns a saved list back into a pairing snapshot and checks every field first, so a stored value
 * that was changed or cut short restores nothing.
 */
package pairing

/**
 * Saved pairing state: ["code", code, token, long, long] or ["paired", id]. A non-list or empty
 * value, or one that fails the checks, gives null.
 */
fun restorePairingSnapshot(arg: Any?): PairingSnapshot? {
    // Anything that is not a List, null included, gives null here, and the function then returns
    // null.
    val list = arg as? List<*>
    // The first element picks the kind of snapshot; any other tag gives null.
    val visible = if (list.isNullOrEmpty()) null else when (list[0]) {
        "code" -> run {
            // A code entry needs exactly five items. Any wrong type among them gives
            // null instead of throwing.
            if (list.size != 5) return@run null
            val pairingCode = list[1] as? String ?: return@run null
            val token = list[2] as? String ?: return@run null
            // Only Long is taken, so an Int in the fourth or fifth place fails the cast and the
            // whole entry gives null.
            val ttl = list[3] as? Long ?: return@run null
            val rl = list[4] as? Long ?: return@run null
            // The code and the token must both match their patterns, or nothing is
            // shown.
            if (!PairingPatterns.codePattern.matches(pairingCode) || !PairingPatterns.tokenPattern.matches(token)) null
            else PairingCodeSnapshot(pairingCode, token, ttl, rl)
        }
        "paired" -> if (list.size != 2) null else (list[1] as? String)?.let { PairedSnapshot(it) }
        else -> null
    }
    return visible
}
