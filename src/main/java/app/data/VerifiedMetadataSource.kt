/*
 * Tries each candidate URL in order and returns the first envelope that verifyEnvelope accepts,
 * along with the errors of the URLs tried before it. Every failed URL, whether it threw an
 * IOException or was rejected, adds one SourceError. When none succeeds, including when the
 * candidate list is empty, all errors come back in FailedErrors.
 */
package app.data

import app.net.HttpFetcher
import app.updater.Endpoint
import app.updater.FailedErrors
import app.updater.ManifestOk
import app.updater.Ok
import app.updater.Rejected
import app.updater.SourceError
import app.updater.UpdateManifest
import app.updater.UpdatePayloadParser
import java.io.ByteArrayOutputStream
import java.io.IOException

/** Fetches the signed envelope from the candidate URLs and verifies it. */
class VerifiedMetadataSource(
    private val fetcher: HttpFetcher,
    private val verifier: UpdatePayloadParser,
) : Endpoint {
    override fun fetch(candidates: List<String>): UpdateManifest {
        val errors = ArrayList<SourceError>()
        for (url in candidates) {
            val error = try {
                // One byte past the 64 KiB limit is enough for verifyEnvelope to refuse the body.
                val raw = fetcher.open(url).use { handle ->
                    val out = ByteArrayOutputStream()
                    val buffer = ByteArray(8192)
                    // The loop stops once more than 65,536 bytes are held, so at most 65,536 +
                    // 8,192 = 73,728 bytes are read.
                    while (out.size() <= 65536) {
                        val n = handle.stream.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                    }
                    out.toByteArray()
                }
                when (val verified = verifier.verifyEnvelope(raw)) {
                    is Ok -> return ManifestOk(verified, raw, url, errors.map { it.toString() })
                    is Rejected -> "${verified.error}: ${verified.detail}"
                }
            } catch (e: IOException) {
                // An exception without a message is recorded by its simple class name.
                e.message ?: e.javaClass.simpleName
            }
            errors += SourceError(url, error)
        }
        return FailedErrors(errors)
    }
}
