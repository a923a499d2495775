/*
 * Draws an app's icon as a rounded square. It starts from the cached bitmap if there is one, and
 * otherwise shows a colored box until a load fills the state and recomposes into the image.
 */
package com.priravex.vpn.core.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp

@Composable
fun AppIcon(packageName: String, size: Dp, color: Color, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Keyed on packageName, so switching apps resets the state to that app's cached icon instead
    // of keeping the old one.
    var bitmap by remember(packageName) { mutableStateOf(AppIconCache.cached(packageName)) }
    // Skips loading on a cache hit; a null result keeps the placeholder.
    LaunchedEffect(packageName) { if (bitmap == null) bitmap = AppIconCache.load(context, packageName) }
    // The corner radius is a fifth of the side, so 40.dp gives 8.dp.
    val shape = RoundedCornerShape(size / 5f)
    // Copied to a local val because a delegated property cannot be smart cast.
    val current = bitmap
    if (current != null) {
        val painter = remember(current) { BitmapPainter(current) }
        Image(
            painter = painter,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = modifier.size(size).clip(shape)
        )
    } else {
        // Placeholder while the icon is missing or still loading
        Box(
            modifier = modifier.size(size).clip(shape).background(color)
        )
    }
}
