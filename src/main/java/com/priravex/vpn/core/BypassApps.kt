/*
 * Converts the bypassed app packages to and from a JSON string array and derives edited, effective
 * and summary views from settings, passing lists through PackageNames.filterPackages in most
 * steps. The preset flag adds a fixed package set on top of the manual picks.
 */
package com.priravex.vpn.core

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import app.tunnel.PackageNames

public object BypassApps {
    public fun decode(raw: String?): List<String> {
        if (raw.isNullOrBlank()) return emptyList()
        // Malformed JSON or a non-array top level yields an empty list; non-string elements are
        // dropped, so ["a.b", 3] passes only "a.b" on to filtering.
        val array = runCatching { Json.parseToJsonElement(raw) as? JsonArray }.getOrNull() ?: return emptyList()
        return PackageNames.filterPackages(
            array.mapNotNull { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.content },
            null,
        )
    }

    public fun encode(packages: List<String>): String =
        PackageNames.filterPackages(packages, null).joinToString(",", "[", "]") { JsonPrimitive(it).toString() }

    public fun withoutPackage(current: List<String>, packageName: String): List<String> =
        current.filter { it != packageName }

    public fun toggle(current: List<String>, packageName: String, enabled: Boolean): List<String> {
        // An overlong or malformed name leaves the list unchanged apart from the usual filtering,
        // whatever enabled says.
        if (!(packageName.length <= 255 && PackageNames.PACKAGE_NAME_PATTERN.matches(packageName))) {
            return PackageNames.filterPackages(current, null)
        }
        return PackageNames.filterPackages(
            if (enabled) current + packageName else withoutPackage(current, packageName),
            null,
        )
    }

    public fun effective(settings: AppSettings, own: String?): List<String> {
        val preset = if (settings.bypassRuPreset) BypassPresets.RU_PACKAGES else emptySet()
        return PackageNames.filterPackages(settings.bypassApps + preset, own)
    }

    public fun summary(settings: AppSettings, own: String?): Summary {
        val manual = PackageNames.filterPackages(settings.bypassApps, own)
        return when {
            // The preset case wins even with no manual picks; extraPicks counts picks outside the
            // preset, so two picks with one in the preset give 1.
            settings.bypassRuPreset -> Summary.Preset(
                extraPicks = manual.count { it !in BypassPresets.RU_PACKAGES },
            )
            manual.isEmpty() -> Summary.None
            else -> Summary.Picks(count = manual.size)
        }
    }

    /**
     * Checks the stored list without filtering, so the own package or an invalid entry still
     * counts if stored.
     */
    public fun isBypassed(settings: AppSettings, packageName: String): Boolean =
        packageName in settings.bypassApps ||
            (settings.bypassRuPreset && packageName in BypassPresets.RU_PACKAGES)

    public fun reset(settings: AppSettings): AppSettings = settings.copy(bypassApps = emptyList())

    /**
     * Keeps, in order, only packages the predicate reports as installed.
     */
    public fun prune(current: List<String>, isInstalled: (String) -> Boolean): List<String> =
        current.mapNotNull { it.takeIf(isInstalled) }

    public sealed interface Summary {
        public data object None : Summary
        public data class Picks(val count: Int) : Summary
        public data class Preset(val extraPicks: Int) : Summary
    }
}
