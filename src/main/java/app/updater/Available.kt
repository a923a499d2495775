package app.updater

/** Доступно обновление до [release]. */
data class Available(
    val release: FlavorRelease,
    val forced: Boolean,
    val notes: Map<String, String>,
    val dismissed: Boolean,
) : UpdateState
