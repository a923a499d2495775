package app.updater

/** Успешный исход проверки: [payload] и id ключа [keyId]. */
data class Ok(val payload: UpdatePayload, val keyId: String) : VerifyOutcome
