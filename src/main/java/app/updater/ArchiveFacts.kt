/*
 * Package name (nullable), version code and signer SHA-256 digests of an archive.
 */
package app.updater

data class ArchiveFacts(
    val packageName: String?,
    val versionCode: Long,
    val signerSha256: List<String>,
)
