package com.priravex.vpn.core.ui.model

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/** Localize a stable error key using current locale; fallback to generic text. */
@Composable
fun localizedError(key: String): String {
    val context = LocalContext.current

    // Nothing is remembered, so the key is resolved again on every recomposition.
    return ErrorKeys.resolve(context, key)
}
