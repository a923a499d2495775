/*
 * A click action that reads the first clipboard item as trimmed text. If nothing usable is there,
 * it shows an empty-clipboard error. Otherwise it fills the text field, clears the error and
 * submits the text to importFlow.
 */
package app.vpn.ui

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState
import app.vpn.R

internal class PasteClipboardAction(
  private val context: Context,
  private val importFlow: ImportViewModel,
  private val errorState: MutableState<String?>,
  private val textState: MutableState<String>,
) : () -> Unit {

  override fun invoke() {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val raw = clipboard.primaryClip?.takeIf { it.itemCount > 0 }
      ?.getItemAt(0)?.coerceToText(context)?.toString()?.trim().orEmpty()
    if (raw.isEmpty()) {
      errorState.value = context.getString(R.string.import_clipboard_empty)
      return
    }
    textState.value = raw
    errorState.value = null
    importFlow.submitImport(raw)
  }
}
