package app.updater

/** Идёт загрузка [release]: прочитано [read] из [total]. */
data class Downloading(
    val release: FlavorRelease,
    val forced: Boolean,
    val read: Long,
    val total: Long,
) : UpdateState
