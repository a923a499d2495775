/*
 * Backs Repository with SharedPreferences, storing each value under its MetaKey's name.
 */
package app.vpn.state

import android.content.Context
import android.content.SharedPreferences

/** Gives the app's [Repository]: the SharedPreferences file "priravex_state", one per process. */
object RepositoryProvider {
    /**
     * Creates a new wrapper on each call, but Android returns the same SharedPreferences object
     * for a given name within a process.
     */
    fun get(context: Context): Repository =
        PrefsRepository(context.getSharedPreferences("priravex_state", Context.MODE_PRIVATE))
}

private class PrefsRepository(private val prefs: SharedPreferences) : Repository {
    override suspend fun get(key: MetaKey): String? = prefs.getString(key.name, null)

    /**
     * putString with a null value removes the key, as Repository.put requires.
     */
    override suspend fun put(key: MetaKey, value: String?) = prefs.edit().putString(key.name, value).apply()

    override suspend fun remove(key: MetaKey) = prefs.edit().remove(key.name).apply()
}
