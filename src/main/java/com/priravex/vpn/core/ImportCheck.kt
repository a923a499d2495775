package com.priravex.vpn.core

/** Result of an import-input validation. */
sealed interface ImportCheck {
    data class Ok(val url: String, val host: String) : ImportCheck
    /**
     * Carries a message key rather than text, for the caller to resolve.
     */
    data class Rejected(val messageKey: String) : ImportCheck
}
