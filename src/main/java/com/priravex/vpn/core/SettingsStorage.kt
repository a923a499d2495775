package com.priravex.vpn.core

/**
 * Key-value settings access; reads return boxed values and all writes go through edit.
 */
interface SettingsStorage {
    fun getInt(key: String): Int?
    fun getString(key: String): String?
    fun getBoolean(key: String): Boolean?
    fun edit(block: (Editor) -> Unit)

    interface Editor {
        fun putInt(key: String, value: Int)
        fun putString(key: String, value: String?)
        fun putBoolean(key: String, value: Boolean)
    }
}
