package app.updater

/** Проверка отклонена: [error] и подробности [detail]. */
data class Rejected(val error: InstallError, val detail: String) : VerifyOutcome
