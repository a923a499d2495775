/*
 * Draws the app logo drawable as an Image in a square, 36 dp by default, with a null content
 * description, so accessibility services treat it as decorative.
 */
package com.priravex.vpn.core.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.priravex.vpn.core.R

/**
 * Shows ic_logo in a square box.
 */
@Composable
fun PriravexLogo(modifier: Modifier = Modifier, size: Dp = 36.dp) {
    Image(painterResource(R.drawable.ic_logo), null, modifier.size(size))
}
