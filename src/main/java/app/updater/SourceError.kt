package app.updater

/** Одна неудачная попытка источника в рамках check-а. */
data class SourceError(val url: String, val error: String)
