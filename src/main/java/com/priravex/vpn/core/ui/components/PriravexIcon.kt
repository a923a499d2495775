/*
 * Wraps Material's Icon for a drawable resource id: the painter is loaded from the id, the box is
 * sized square from size, 20 dp by default, and the tint is applied.
 */
package com.priravex.vpn.core.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Draws a tinted drawable in a square box.
 */
@Composable
fun PriravexIcon(
    drawable: Int,
    tint: Color,
    modifier: Modifier = Modifier,
    size: Dp = 20.dp,
    contentDescription: String? = null,
) {
    Icon(painterResource(drawable), contentDescription, modifier.size(size), tint)
}
