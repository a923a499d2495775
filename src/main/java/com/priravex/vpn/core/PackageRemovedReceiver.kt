package com.priravex.vpn.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Приёмник `PACKAGE_FULLY_REMOVED`: убирает удалённый пакет из выбора обхода
 * через [InstalledPackages.cleanup].
 */
class PackageRemovedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Only full removal counts. Other broadcasts leave the bypass pick untouched.
        if (intent.action != Intent.ACTION_PACKAGE_FULLY_REMOVED) return
        // The package name is the scheme-specific part of the package: URI. Without data there is
        // nothing to remove.
        val packageName = intent.data?.schemeSpecificPart ?: return

        // Ошибки очистки игнорируются.
        runCatching {
            InstalledPackages.cleanup(context).onPackageRemoved(packageName)
        }
    }
}
