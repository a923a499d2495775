package compat

import android.content.pm.PackageManager

/** The flags object that API 33's queryIntentActivities overload takes: no flags. */
object ResolveFlags {
    fun queryFlags(): PackageManager.ResolveInfoFlags = PackageManager.ResolveInfoFlags.of(0L)
}
