// Stand-in for the update mirrors that Updater.kt names (ru.updates.example, updates.example), on StubHttps: it
// serves the signed metadata envelope at /download/app-android-update.json and the APK that the envelope lists at
// /download/app-tv.apk. It signs with its own Ed25519 key, made when it starts, so only a checker built with its
// [publicKey] accepts it; the app's pinned key refuses it.
package stubs

import com.google.crypto.tink.subtle.Ed25519Sign
import java.security.MessageDigest
import java.util.Base64
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import stubs.StubHttps.reply

object UpdateServer {
    private val keys = Ed25519Sign.KeyPair.newKeyPair()
    val keyId = "stand-in"
    val publicKey: ByteArray get() = keys.publicKey

    /** The envelope and the APK as served now; a test may change the APK after publishing, as a bad mirror would. */
    @Volatile var envelope = ByteArray(0)
    @Volatile var apk = ByteArray(0)

    fun start() = StubHttps.handle("/download/") { exchange ->
        when (exchange.requestURI.path) {
            "/download/app-android-update.json" -> exchange.reply(200, envelope, "Content-Type" to "application/json")
            "/download/app-tv.apk" -> exchange.reply(200, apk, "Content-Type" to "application/vnd.android.package-archive")
            else -> exchange.reply(404)
        }
    }

    /** Signs a payload that offers [apk] as the tv release [versionCode] at [host] and serves both. */
    fun publish(apk: ByteArray, versionCode: Long, issuedAt: String = "2025-06-01T12:00:00Z", host: String = "updates.example") {
        val sha256 = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
        val payload = buildJsonObject {
            put("schema", 1)
            put("channel", "stable")
            put("issuedAt", issuedAt)
            put("packageName", "com.priravex.vpn")
            putJsonObject("flavors") {
                putJsonObject("tv") {
                    put("versionCode", versionCode)
                    put("versionName", "1.0.$versionCode")
                    put("minSdk", 26)
                    put("sha256", sha256)
                    put("bytes", apk.size)
                    putJsonArray("urls") { add("https://$host:${System.getProperty("stubs.port", "443")}/download/app-tv.apk") }
                }
            }
            putJsonObject("notes") { put("en", "Version $versionCode") }
        }.toString().toByteArray()
        val b64 = Base64.getEncoder()
        envelope = buildJsonObject {
            put("v", 1)
            put("keyId", keyId)
            put("payload", b64.encodeToString(payload))
            put("sig", b64.encodeToString(Ed25519Sign(keys.privateKey).sign(payload)))
        }.toString().toByteArray()
        this.apk = apk
    }
}
