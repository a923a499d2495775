package app.updater

/** Установка не удалась; [detail] — краткая причина. */
data class Failed(val detail: String) : InstallResult
