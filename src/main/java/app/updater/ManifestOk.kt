/*
 * Bundles a successful manifest result with its raw bytes, URL and errors.
 */
package app.updater

data class ManifestOk(
    val result: Ok,
    val raw: ByteArray,
    val url: String,
    val errors: List<String>,
) : UpdateManifest
