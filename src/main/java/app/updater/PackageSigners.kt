/*
 * Reads signer certificates and file hashes for update checks. getSignatureDigest hashes each
 * signing certificate of a PackageInfo. readArchiveFacts applies it to an APK on disk, together
 * with the package name and versionCode, and installedSigners applies it to this app. FileDigest
 * hashes a whole file, and every digest is lowercase hex.
 */
package app.updater

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import app.util.toHex
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/** SHA-256 (lowercase hex) of each certificate that signs the package's contents. */
@Suppress("DEPRECATION")
fun PackageInfo.getSignatureDigest(): List<String> {
    // From API 28, signingInfo gives the content signers; earlier builds use the deprecated
    // signatures array. Either can be null, and orEmpty then makes the result an empty list.
    val signers = if (Build.VERSION.SDK_INT >= 28) signingInfo?.apkContentsSigners else signatures
    // A fresh MessageDigest for each certificate, so every digest starts from an empty state.
    return signers.orEmpty().map { MessageDigest.getInstance("SHA-256").digest(it.toByteArray()).toHex() }
}

/** Package name, versionCode and signers of an APK file, or null when it is no package archive. */
fun readArchiveFacts(context: Context, file: File): ArchiveFacts? {
    val packageManager = context.getPackageManager()
    val archivePath = file.absolutePath
    val sdkInt = Build.VERSION.SDK_INT
    // The flags value changes from API 28 on.
    val packageInfoFlags = if (sdkInt >= 28) PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES else PackageManager.GET_SIGNATURES
    val archiveInfo = packageManager.getPackageArchiveInfo(archivePath, packageInfoFlags)
    // getPackageArchiveInfo gives null when the file cannot be parsed as a package archive,
    // and this mode then returns null.
    return if (archiveInfo == null) {
        null
    }
    else {
        // getLongVersionCode needs API 28; older versions widen the deprecated int
        // versionCode.
        val versionCode = if (sdkInt >= 28) {
            archiveInfo.getLongVersionCode()
        } else {
            @Suppress("DEPRECATION")
            archiveInfo.versionCode.toLong()
        }
        // ArchiveFacts receives the digests of every content signer, or an empty list when none
        // are reported.
        ArchiveFacts(archiveInfo.packageName, versionCode, archiveInfo.getSignatureDigest())
    }
}

/** The signers of the installed app. */
fun installedSigners(context: Context): List<String> {
    @Suppress("DEPRECATION")
    val flags = if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES
    // Requests only GET_SIGNING_CERTIFICATES on API 28 and later, while readArchiveFacts also adds
    // GET_SIGNATURES there.
    return context.packageManager.getPackageInfo(context.packageName, flags).getSignatureDigest()
}

internal object FileDigest {
    /** Streamed SHA-256 of [file], lowercase hex. */
    fun sha256Hex(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        // Reads in 64 KiB chunks, so memory use does not grow with the file; use closes the stream
        // even if a read throws.
        FileInputStream(file).use { input ->
            val buffer = ByteArray(65536)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        return digest.digest().toHex()
    }
}
