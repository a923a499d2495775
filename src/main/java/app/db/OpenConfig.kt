/*
 * Carries the context, database name, open callback and in-memory and multi-process flags needed
 * to open a database.
 */
package app.db

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback

class OpenConfig(
    val context: Context?,
    val name: String?,
    val callback: Callback,
    val inMemory: Boolean,
    val multiProcess: Boolean,
)
