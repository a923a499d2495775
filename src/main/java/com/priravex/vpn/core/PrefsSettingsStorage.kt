/*
 * Adapts SharedPreferences to the SettingsStorage interface: each getter returns null when the key
 * is absent, and edit gathers all writes from a block into one editor that is applied at the end.
 */
package com.priravex.vpn.core

import android.content.SharedPreferences

internal class PrefsSettingsStorage(
    private val prefs: SharedPreferences,
) : SettingsStorage {

    override fun getString(key: String): String? = prefs.getString(key, null)

    /**
     * The contains check keeps an absent key apart from a stored 0; getBoolean below does the same
     * for false.
     */
    override fun getInt(key: String): Int? =
        if (prefs.contains(key)) prefs.getInt(key, 0) else null

    override fun getBoolean(key: String): Boolean? =
        if (prefs.contains(key)) prefs.getBoolean(key, false) else null

    override fun edit(block: (SettingsStorage.Editor) -> Unit) {
        val editor = prefs.edit()
        block(object : SettingsStorage.Editor {
            override fun putString(key: String, value: String?) {
                editor.putString(key, value)
            }

            override fun putInt(key: String, value: Int) {
                editor.putInt(key, value)
            }

            override fun putBoolean(key: String, value: Boolean) {
                editor.putBoolean(key, value)
            }
        })
        editor.apply()
    }
}
