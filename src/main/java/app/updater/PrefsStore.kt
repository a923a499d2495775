/*
 * Wraps the updater's SharedPreferences and keeps the last accepted envelope under the key
 * cachedEnvelope.
 */
package app.updater

import android.content.SharedPreferences

/** The updater's preferences ("priravex_updater"). */
class PrefsStore(val preferences: SharedPreferences) {
    /** Stores the Base64 of the last accepted envelope, or removes it when null. */
    fun setSavedEnvelope(b64: String?) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        preferences.edit().apply { if (b64 == null) remove("cachedEnvelope") else putString("cachedEnvelope", b64) }.apply()
    }

    fun clearCached(b64: String?) = setSavedEnvelope(b64)
}
