/*
 * Joins version, build, API level, status and id into one line, printing a null id as "-".
 */
package com.priravex.vpn.core.ui.model

/** Builds a one-line diagnostics summary. */
object Diagnostics {
    fun line(
        version: String,
        build: String,
        api: Int,
        status: String,
        id: String?,
    ): String = "Example App $version ($build) · Android $api · $status · ${id ?: "-"}"
}
