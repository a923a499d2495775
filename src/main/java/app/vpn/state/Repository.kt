/*
 * Suspending key-value storage keyed by MetaKey; get gives null for a missing key.
 */
package app.vpn.state

/** A persistent store of one string per [MetaKey], shared by the app and its VPN service. */
interface Repository {
    suspend fun get(key: MetaKey): String?

    /** A null value removes the key. */
    suspend fun put(key: MetaKey, value: String?)

    suspend fun remove(key: MetaKey)
}
