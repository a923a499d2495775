/*
 * Holds up to 256 app icons as Compose bitmaps keyed by package name, evicting the least recently
 * used. cached gives a synchronous lookup, and load fills misses on the IO dispatcher.
 */
package com.priravex.vpn.core.ui.components

import android.content.Context
import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.priravex.vpn.core.InstalledApps
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.core.graphics.drawable.toBitmapOrNull

object AppIconCache {
    private const val PX = 96
    private val cache = LruCache<String, ImageBitmap>(256)
    fun cached(pkg: String): ImageBitmap? = cache.get(pkg)

    // Loads the icon off the main thread; a failed load yields null and is not cached.
    suspend fun load(context: Context, pkg: String): ImageBitmap? = withContext(Dispatchers.IO) {
        // Checks the cache again in case another caller stored the icon in the meantime;
        // runCatching turns any thrown exception into null.
        cache[pkg] ?: runCatching {
            InstalledApps.icon(context, pkg)?.toBitmapOrNull()?.asImageBitmap()
        }.getOrNull()?.also { cache.put(pkg, it) }
    }
}
