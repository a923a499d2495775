/*
 * Update state that carries the release being installed and a forced flag.
 */
package app.updater

data class Installing(
    val release: FlavorRelease,
    val forced: Boolean,
) : UpdateState
