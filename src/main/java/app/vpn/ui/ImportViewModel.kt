package app.vpn.ui

import androidx.compose.runtime.mutableStateOf
import com.priravex.vpn.core.PriravexRepository
import com.priravex.vpn.core.ImportCheck
import kotlinx.coroutines.CoroutineScope

/// Owns the import flow: the inline error, the parsed link awaiting confirmation
/// and the in-flight flag.
class ImportViewModel(
    val repository: PriravexRepository,
    val scope: CoroutineScope,
    val onImported: () -> Unit,
) {
    val pendingCheck = mutableStateOf<ImportCheck.Ok?>(null)
    val importing = mutableStateOf(false)
    /**
     * Holds a message key, such as "import.invalid", not display text.
     */
    val error = mutableStateOf<String?>(null)

    fun setError(key: String?) {
        error.value = key
    }

    /// Check a raw import input; a valid one awaits confirmation, anything else sets the error.
    fun submitImport(raw: String) {
        // Cleared first, so a valid input never keeps an earlier error.
        setError(null)
        // A valid link replaces any pending one. A rejected input leaves the pending link
        // untouched.
        when (val outcome = repository.checkImport(raw)) {
            is ImportCheck.Ok -> pendingCheck.value = outcome
            is ImportCheck.Rejected -> setError("import.invalid")
        }
    }

    /// Import the confirmed link; the outcome lands in [error] or calls [onImported].
    suspend fun importServers(ok: ImportCheck.Ok) = ImportSubscriptionCoroutine(this, ok).invoke(scope)
}
