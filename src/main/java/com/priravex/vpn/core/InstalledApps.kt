package com.priravex.vpn.core

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import android.os.Build

/**
 * Обнаружение установленных приложений для выбора в обход (per-app split).
 * Берём приложения с иконкой на лаунчере (по категориям LAUNCHER и LEANBACK —
 * чтобы на ТВ Android были launchable-приложения) и пропускаем собственный пакет.
 */
object InstalledApps {

    /**
     * API 33 added the flags-object overload and deprecated the int one, so older releases keep
     * the int form with no flags.
     */
    private fun queryActivities(manager: PackageManager, intent: Intent): List<ResolveInfo> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            manager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0L))
        } else {
            @Suppress("DEPRECATION")
            manager.queryIntentActivities(intent, 0)
        }

    /** Shared User ID пакета или null, если его не удалось получить. */
    private fun sharedUserIdOf(manager: PackageManager, packageName: String): String? =
        runCatching { manager.getPackageInfo(packageName, 0).sharedUserId }.getOrNull()

    fun load(context: Context): List<InstalledApp> {
        val pm = context.packageManager
        // LinkedHashMap keeps discovery order, with launcher-category apps ahead of leanback-only
        // ones.
        val seen = LinkedHashMap<String, InstalledApp>()
        val categories = listOf(Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_LEANBACK_LAUNCHER)
        for (category in categories) {
            val intent = Intent(Intent.ACTION_MAIN).addCategory(category)
            for (info in queryActivities(pm, intent)) {
                val pkg = info.activityInfo?.packageName ?: continue
                // A package with several launcher activities, or with both categories, is kept
                // once under the label found first.
                if (pkg == context.packageName || seen.containsKey(pkg)) continue
                val uid = info.activityInfo?.applicationInfo?.uid ?: continue
                // Apps that AppListFilter.pickable rejects by uid and shared user id are skipped.
                // A failed shared-user lookup passes null.
                val pickable = AppListFilter.pickable(
                    uid,
                    sharedUserIdOf(pm, pkg),
                )
                if (!pickable) continue
                // Falls back to the package name when the label fails to load or is blank.
                val label = runCatching { info.loadLabel(pm).toString() }
                    .getOrNull()?.takeIf { it.isNotBlank() } ?: pkg
                seen[pkg] = InstalledApp(packageName = pkg, label = label)
            }
        }
        // The result still goes through AppListFilter.filter with an empty query and the own
        // package.
        return AppListFilter.filter(seen.values.toList(), query = "", ownPackage = context.packageName)
    }

    /** Иконка приложения по пакету (или null, если недоступна). */
    fun icon(context: Context, packageName: String): Drawable? =
        runCatching { context.packageManager.getApplicationIcon(packageName) }.getOrNull()
}
