package app.db

import android.content.Context
import app.support.OpenCallback

/**
 * Context and name may be null. Both flags are stored as given.
 */
class OpenConfig(
    val context: Context?,
    val name: String?,
    val callback: OpenCallback,
    val inMemory: Boolean,
    val multiProcess: Boolean,
)
