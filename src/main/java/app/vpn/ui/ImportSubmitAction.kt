package app.vpn.ui

import androidx.compose.runtime.MutableState

/**
 * Clears the error and submits the current text to the import flow.
 */
internal class ImportSubmitAction(
  private val target: ImportViewModel,
  private val errorState: MutableState<String?>,
  private val textState: MutableState<String>,
) : () -> Unit {

  /**
   * Submits the text exactly as typed, even when it is empty. The old error is cleared first so it
   * does not stay on screen.
   */
  override fun invoke() {
    errorState.value = null
    val imported = textState.value
    target.submitImport(imported)
  }
}
