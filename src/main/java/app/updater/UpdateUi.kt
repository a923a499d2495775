package app.updater

/**
 * Card state; bodyArg and primary are the only fields that may be null.
 */
data class UpdateUi(
    val showCard: Boolean,
    val titleRes: Int,
    val bodyRes: Int,
    val bodyArg: Any?,
    val primary: ActionKind?,
    val dismissible: Boolean,
    val busy: Boolean,
)
