package com.priravex.vpn.core

import android.content.Context
import android.content.pm.PackageManager

object InstalledPackages {

    /**
     * Собирает очистку выбора обхода для удалённых пакетов поверх репозитория ядра
     * и менеджера пакетов контекста.
     */
    fun cleanup(context: Context): BypassPickCleanup {
        val repository = PriravexCore.get(context).repository
        val packageManager = context.packageManager
        return BypassPickCleanup(
            { repository.settings.value },
            { repository.updateSettings(it) },
            { isInstalled(packageManager, it) },
        )
    }

    /**
     * Установлен ли пакет [packageName]. «Не найден» — обычный ответ; прочие ошибки
     * не считаются удалением пакета.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isInstalled(pm: PackageManager, packageName: String): Boolean =
        try {
            // The disabled-component flags make a disabled package count as installed, not
            // removed.
            pm.getApplicationInfo(
                packageName,
                PackageManager.MATCH_DISABLED_COMPONENTS or PackageManager.MATCH_DISABLED_UNTIL_USED_COMPONENTS,
            )
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        } catch (e: Exception) {
            // Any other failure reports the package as installed, so cleanup never drops a pick on
            // an uncertain answer.
            true
        }
}
