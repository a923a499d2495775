/*
 * Update state that carries a release and a forced flag.
 */
package app.updater

data class NeedsPermission(
    val release: FlavorRelease,
    val forced: Boolean,
) : UpdateState
