/*
 * Keeps settings in a plain map held by this instance.
 */
package com.priravex.vpn.core

/** In-memory [SettingsStorage]; state is lost across instances. */
class InMemorySettingsStorage : SettingsStorage {
    private val map = mutableMapOf<String, Any?>()

    /**
     * Getters return null for missing keys or mismatched types, e.g. getString after putInt.
     */
    override fun getString(key: String): String? = map[key] as? String

    override fun getBoolean(key: String): Boolean? = map[key] as? Boolean

    override fun getInt(key: String): Int? = map[key] as? Int

    /**
     * Each put writes straight to the map; there is no commit step.
     */
    override fun edit(block: (SettingsStorage.Editor) -> Unit) {
        block(object : SettingsStorage.Editor {
            override fun putString(key: String, value: String?) {
                map[key] = value
            }

            override fun putBoolean(key: String, value: Boolean) {
                map[key] = value
            }

            override fun putInt(key: String, value: Int) {
                map[key] = value
            }
        })
    }
}
