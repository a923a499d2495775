/*
 * Checks UpdatePayloadParser.verifyEnvelope against envelopes built in the test. Each envelope is
 * a JSON object with a version, a key id, a Base64 payload and a Base64 Ed25519 signature over
 * that payload. The payload and envelope helpers rebuild a valid envelope from their defaults, and
 * each case overrides one field, so the expected InstallError shows which check fired. Ok carries
 * the parsed payload and Rejected carries the error.
 */
package app.updater

import com.google.crypto.tink.subtle.Ed25519Sign
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test

class UpdatePayloadParserTest {
    /**
     * JUnit builds a new instance for every test, so each test signs with a fresh key pair.
     */
    private val keys = Ed25519Sign.KeyPair.newKeyPair()
    /**
     * Only this public key is pinned, under the id "test"; any other keyId has no key.
     */
    private val parser = UpdatePayloadParser(mapOf("test" to keys.publicKey))

    private val release = """"versionCode": 5, "versionName": "1.0.5", "minSdk": 26, "sha256": "${"a".repeat(64)}", "bytes": 10,
        "urls": ["https://updates.example/app-tv.apk"]"""

    private fun payload(tv: String = release, head: String = """"schema": 1, "channel": "stable", "issuedAt": "2025-06-01T12:00:00Z"""") =
        """{$head, "packageName": "com.priravex.vpn", "flavors": {"tv": {$tv}}}"""

    /**
     * The default sig is made over the raw payload bytes, not the Base64 text. It stays valid when
     * only v or keyId is overridden, so those cases fail on the envelope and not on the signature.
     */
    private fun envelope(payload: String, v: String = "1", keyId: String = "test", sig: ByteArray = Ed25519Sign(keys.privateKey).sign(payload.toByteArray())) =
        """{"v": $v, "keyId": "$keyId", "payload": "${Base64.getEncoder().encodeToString(payload.toByteArray())}", "sig": "${Base64.getEncoder().encodeToString(sig)}"}"""
            .toByteArray()

    /**
     * Gives null for an Ok result, so a case that should fail but passes shows up as an
     * assertEquals mismatch rather than a cast error.
     */
    private fun error(envelope: ByteArray) = (parser.verifyEnvelope(envelope) as? Rejected)?.error

    @Test
    fun aSignedPayloadIsReadWithItsRelease() {
        val ok = parser.verifyEnvelope(envelope(payload())) as Ok
        assertEquals(5L, (ok.payload.flavors[Flavor.TV] as FlavorRelease).versionCode)
        // issuedAt comes back as whole epoch seconds.
        assertEquals(1748779200L, ok.payload.issuedAtEpochSec)
    }

    @Test
    fun theEnvelopeIsCheckedBeforeTheSignature() {
        // A version sent as a JSON string is malformed; a numeric 2 is well-formed but
        // unsupported.
        assertEquals(InstallError.BadEnvelope, error(envelope(payload(), v = "\"1\"")))
        assertEquals(InstallError.UnsupportedEnvelope, error(envelope(payload(), v = "2")))
        assertEquals(InstallError.UnknownKey, error(envelope(payload(), keyId = "cu1")))
        // 63 bytes is one short of the 64 bytes of an Ed25519 signature.
        assertEquals(InstallError.BadSignature, error(envelope(payload(), sig = ByteArray(63))))
        // These bytes are not JSON at all, yet the result is TooLarge, so the size check runs
        // before any parsing.
        assertEquals(InstallError.TooLarge, error(ByteArray(65537)))
        // An empty key map refuses even a correctly signed envelope.
        assertEquals(InstallError.NoKeysPinned, (UpdatePayloadParser(emptyMap<String, ByteArray>()).verifyEnvelope(envelope(payload())) as Rejected).error)
    }

    @Test
    fun aSignedPayloadOutsideTheRulesIsRefused() {
        // Every entry is correctly signed, so only payload rules can refuse it: versionCode must
        // be a JSON integer, sha256 lowercase hex, URLs https with no user part, and bytes not
        // zero. The beta channel is refused, as are fractional seconds in issuedAt and 17 nested
        // arrays.
        val bad = listOf(
            payload(release.replace("\"versionCode\": 5", "\"versionCode\": \"5\"")),
            payload(release.replace("\"versionCode\": 5", "\"versionCode\": 5.0")),
            payload(release.replace("a".repeat(64), "A".repeat(64))),
            payload(release.replace("https://updates", "http://updates")),
            payload(release.replace("https://updates", "https://user@updates")),
            payload(release.replace("\"bytes\": 10", "\"bytes\": 0")),
            payload(head = """"schema": 1, "channel": "beta", "issuedAt": "2025-06-01T12:00:00Z""""),
            payload(head = """"schema": 1, "channel": "stable", "issuedAt": "2025-06-01T12:00:00.5Z""""),
            payload(release + ", \"deep\": " + "[".repeat(17) + "]".repeat(17)),
        )
        // The payload text is the assertion message, so a failure names its case.
        bad.forEach { assertEquals(it, InstallError.BadPayload, error(envelope(it))) }
    }
}
