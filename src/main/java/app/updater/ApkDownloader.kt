/*
 * Downloads a release APK by trying its mirror URLs in order and streaming each into one .part
 * file, which is kept only when its length equals release.bytes exactly. Each failure adds a
 * DownloadAttempt. The first success is renamed to .apk and returned as DownloadOk with the
 * earlier failures; otherwise FailedAttempts holds them all, and the list is empty when there are
 * no URLs.
 */
package app.updater

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Downloads the APK of a release from its mirrors. */
object ApkDownloader {
    /**
     * Tries the release's URLs in order into cacheDir/priravex-update-<versionCode>.part and renames the
     * first complete one to .apk. [onProgress] gets the bytes read and the signed size.
     */
    fun download(
        downloader: (String) -> StreamHandle,
        release: FlavorRelease,
        cacheDir: File,
        onProgress: (Long, Long) -> Any?,
    ): DownloadResult {
        // The same path is reused for every mirror: FileOutputStream truncates it on open, and it
        // is deleted after each failed attempt.
        val part = File(cacheDir, "priravex-update-${release.versionCode}.part")
        val attempts = ArrayList<DownloadAttempt>()
        for (url in release.urls) {
            url as String
            val failure = try {
                downloader(url).use { handle ->
                    var read = 0L
                    FileOutputStream(part).use { out ->
                        val buffer = ByteArray(65536)
                        // Stops once the count passes the signed size instead of reading an
                        // oversized stream to its end: with bytes = 1000 and a single read of
                        // 1500, read becomes 1500 and the loop ends.
                        while (read <= release.bytes) {
                            val n = handle.stream.read(buffer)
                            if (n < 0) break
                            read += n
                            out.write(buffer, 0, n)
                            // Capped, so the reported count never exceeds the total, even on a
                            // read that overshoots.
                            onProgress(minOf(read, release.bytes), release.bytes)
                        }
                    }
                    when {
                        // The signed size is exact: more or fewer bytes are another file.
                        read > release.bytes -> DownloadAttempt(url, DownloadError.TooBig, "over ${release.bytes} bytes")
                        read < release.bytes -> DownloadAttempt(url, DownloadError.Truncated, "$read of ${release.bytes} bytes")
                        else -> null
                    }
                }
            } catch (e: HttpStatusException) {
                DownloadAttempt(url, DownloadError.Http, e.message.orEmpty())
            } catch (e: IOException) {
                DownloadAttempt(url, DownloadError.Network, e.javaClass.simpleName)
            }
            if (failure == null) {
                val apk = File(cacheDir, "priravex-update-${release.versionCode}.apk")
                if (part.renameTo(apk)) return DownloadOk(apk, url, attempts)
                attempts += DownloadAttempt(url, DownloadError.Storage, "rename")
            } else {
                attempts += failure
            }
            part.delete()
        }
        return FailedAttempts(attempts)
    }
}
