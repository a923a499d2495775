package com.priravex.vpn.core.ui.model

import android.content.Context
import com.priravex.vpn.core.R
import java.util.Locale

/**
 * Translates a stable error KEY into the user's locale via string resources;
 * nothing here embeds a user-facing string.
 */
object ErrorKeys {
    /**
     * Fallback resource name for keys without their own string resource, so an
     * unknown key degrades to a generic localized message instead of raw text.
     */
    fun fallbackName(key: String): String =
        if (key.trim().startsWith("error.tunnel.")) "error_tunnel_failed" else "error_generic"

    /** Resolve [key] to a localized string, falling back to a generic message. */
    fun resolve(
        context: Context,
        key: String,
    ): String {
        val pkg = context.packageName
        val res = context.resources
        // getIdentifier returns 0 when no such resource exists. The lookup uses the app's package
        // name, not the package of this module's R class.
        val id = res.getIdentifier(resourceName(key), "string", pkg)

        if (id != 0) return context.getString(id)
        val fallbackId = res.getIdentifier(fallbackName(key), "string", pkg)
        // If even the fallback name is missing, R.string.error_generic is used, so a string is
        // always returned.
        return context.getString(if (fallbackId != 0) fallbackId else R.string.error_generic)
    }

    /**
     * For example, " error.tunnel-blocked " becomes "error_tunnel_blocked".
     */
    fun resourceName(key: String): String =
        key
            .trim()
            .replace('.', '_')
            .replace('-', '_')
            .lowercase(Locale.ROOT)
}
