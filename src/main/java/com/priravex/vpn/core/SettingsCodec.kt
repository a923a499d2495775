/*
 * Maps AppSettings to and from flat SettingsStorage keys: load reads each key and falls back to a
 * default when it is missing or unusable, while save runs writeSettings inside one storage edit so
 * all keys are written together. Direct sites are stored as a JSON array string of host names, and
 * bypass apps go through BypassApps.encode and decode.
 */
package com.priravex.vpn.core

import app.config.AdvancedSettings
import app.config.HostNormalizer
import app.config.RoutingMode
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Чтение и запись [AppSettings] в [SettingsStorage]. */
internal object SettingsCodec {
    const val ROUTING_MODE = "routing_mode"
    const val KILL_SWITCH = "kill_switch"
    const val AUTO_SERVER = "auto_server"
    const val DIRECT_SITES = "direct_sites"
    const val LOG_LEVEL = "log_level"
    const val CUSTOM_DNS = "custom_dns"
    const val MUX_ENABLED = "mux_enabled"
    const val MUX_CONCURRENCY = "mux_concurrency"
    const val FRAGMENT_ENABLED = "fragment_enabled"
    const val FRAGMENT_LENGTH = "fragment_length"
    const val FRAGMENT_INTERVAL = "fragment_interval"
    const val BYPASS_APPS = "bypass_apps"
    const val BYPASS_RU_PRESET = "bypass_ru_preset"

    fun load(storage: SettingsStorage): AppSettings {
        // A missing, zero or negative stored concurrency falls back to 8; for example, a stored 0
        // loads as 8 and a stored 3 stays 3.
        val muxConcurrency = storage.getInt(MUX_CONCURRENCY)?.takeIf { it > 0 } ?: 8
        // A saved routing mode string that matches no RoutingMode entry's value yields
        // RoutingMode.smart instead of failing.
        return AppSettings(
            routingMode = storage.getString(ROUTING_MODE)
                ?.let { saved -> RoutingMode.entries.firstOrNull { it.value == saved } }
                ?: RoutingMode.smart,
            killSwitch = storage.getBoolean(KILL_SWITCH) ?: false,
            advanced = AdvancedSettings(
                logLevel = storage.getString(LOG_LEVEL)
                    ?: "info",
                customDNS = storage.getString(CUSTOM_DNS)
                    ?: "1.1.1.1, 8.8.8.8",
                muxEnabled = storage.getBoolean(MUX_ENABLED) ?: false,
                muxConcurrency = muxConcurrency,
                fragmentEnabled = storage.getBoolean(FRAGMENT_ENABLED) ?: false,
                fragmentLength = storage.getString(FRAGMENT_LENGTH)
                    ?: "100-200",
                fragmentInterval = storage.getString(FRAGMENT_INTERVAL)
                    ?: "10-20",
            ),
            directSites = storage.getString(DIRECT_SITES)
                ?.takeIf { it.isNotBlank() }
                ?.let {
                    // Malformed JSON, or JSON that is not an array, gives null and so an empty
                    // list; inside an array only string primitives are kept, so numbers, nulls and
                    // nested values are dropped before normalizing.
                    val parsed = runCatching { Json.parseToJsonElement(it) }.getOrNull()
                    val array = parsed as? JsonArray ?: return@let null
                    HostNormalizer.normalizeHosts(
                        array
                            .mapNotNull { element ->
                                (element as? JsonPrimitive)?.takeIf { primitive -> primitive.isString }?.contentOrNull
                            }
                    )
                }
                ?: emptyList(),
            autoServer = storage.getBoolean(AUTO_SERVER) ?: false,
            bypassApps = BypassApps.decode(storage.getString(BYPASS_APPS)),
            bypassRuPreset = storage.getBoolean(BYPASS_RU_PRESET) ?: false,
        )
    }

    /**
     * Every key is written inside a single edit call, so the values are stored as one batch.
     */
    fun save(storage: SettingsStorage, settings: AppSettings) {
        storage.edit { editor ->
            writeSettings(settings, editor)
        }
    }

    @JvmStatic
    fun writeSettings(settings: AppSettings, editor: SettingsStorage.Editor) {
        editor.putString(ROUTING_MODE, settings.routingMode.value)
        editor.putBoolean(KILL_SWITCH, settings.killSwitch)
        editor.putBoolean(AUTO_SERVER, settings.autoServer)
        // Each normalized host is JSON-quoted and escaped. For example, if normalization yields
        // a.com and b.com, the stored string is ["a.com","b.com"], which is the form load parses
        // back.
        editor.putString(
            DIRECT_SITES,
            HostNormalizer.normalizeHosts(settings.directSites)
                .joinToString(",", prefix = "[", postfix = "]") { JsonPrimitive(it).toString() },
        )
        editor.putString(LOG_LEVEL, settings.advanced.logLevel)
        editor.putString(CUSTOM_DNS, settings.advanced.customDNS)
        editor.putBoolean(MUX_ENABLED, settings.advanced.muxEnabled)
        // muxConcurrency is written as is, so a non-positive value will read back as 8.
        editor.putInt(MUX_CONCURRENCY, settings.advanced.muxConcurrency)
        editor.putBoolean(FRAGMENT_ENABLED, settings.advanced.fragmentEnabled)
        editor.putString(FRAGMENT_LENGTH, settings.advanced.fragmentLength)
        editor.putString(FRAGMENT_INTERVAL, settings.advanced.fragmentInterval)
        editor.putString(BYPASS_APPS, BypassApps.encode(settings.bypassApps))
        editor.putBoolean(BYPASS_RU_PRESET, settings.bypassRuPreset)
    }
}
