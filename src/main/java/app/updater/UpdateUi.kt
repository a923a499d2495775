package app.updater

/**
 * Card state; bodyArg and action are the only fields that may be null.
 */
data class UpdateUi(
    val showCard: Boolean,
    val titleRes: Int,
    val bodyRes: Int,
    val bodyArg: Any?,
    val action: ActionKind?,
    val dismissible: Boolean,
    val busy: Boolean,
)
