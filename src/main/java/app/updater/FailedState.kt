/*
 * A failed update with its reason, the release involved if any, whether the update was forced, and
 * free-text detail.
 */
package app.updater

data class FailedState(
    val reason: FailureReason,
    val release: FlavorRelease?,
    val forced: Boolean,
    val detail: String,
) : UpdateState {
    /**
     * Renders as Failed(...), not FailedState(...); detail is printed here without any cap.
     */
    override fun toString(): String =
        "Failed(reason=$reason, release=$release, forced=$forced, detail=$detail)"
}
