/*
 * Installs a downloaded APK for this app's own package through a PackageInstaller session. install
 * first clears earlier sessions, then creates and opens a new one and streams the file into it
 * while hashing. It commits only when the written size and SHA-256 match what the caller expects.
 * Each failure path abandons the session and returns Failed with the stage and exception class. A
 * commit returns Installed, and the final result arrives later as a broadcast to
 * InstallResultReceiver.
 */
package app.updater

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import app.util.toHex
import com.priravex.vpn.updater.InstallResultReceiver
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * Устанавливает скачанный APK через сессию PackageInstaller.
 */
class SessionInstaller(
    context: Context,
) {
    /**
     * Only the application context is kept, so the installer holds no reference to the
     * shorter-lived context it was given.
     */
    val context: Context = context.applicationContext

    /**
     * Пишет [file] в новую сессию, сверяя размер с [length] и SHA-256 с [sha256], и коммитит её.
     * [onConfirm] получает id сессии непосредственно перед commit().
     */
    fun install(file: File, sha256: String, length: Long, onConfirm: (Int) -> Unit): InstallResult {
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setAppPackageName(context.packageName)
        params.setSize(length)

        // Незакоммиченные сессии прошлых попыток бросаем.
        runCatching { installer.mySessions }
            .getOrDefault(emptyList())
            .forEach { runCatching { installer.abandonSession(it.sessionId) } }
        // This is reset before a new session exists. onConfirm receives the new id just before
        // commit.
        InstallTracker.lastSession = null
        val sessionId = try {
            installer.createSession(params)
        } catch (e: Exception) {
            return Failed("createSession: " + e.javaClass.simpleName)
        }
        val session = try {
            installer.openSession(sessionId)
        } catch (e: Exception) {
            runCatching { installer.abandonSession(sessionId) }
            return Failed("openSession: " + e.javaClass.simpleName)
        }
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            // Bytes are hashed and written in the same 64 KiB pass, so the digest covers exactly
            // what went into the session and not a separate read of the file.
            val written = session.openWrite("base.apk", 0L, length).use { out ->
                val total = FileInputStream(file).use { input ->
                    val buffer = ByteArray(65536)
                    var count = 0L
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        digest.update(buffer, 0, n)
                        out.write(buffer, 0, n)
                        count += n
                    }
                    count
                }
                // fsync flushes the written data to storage before the stream is closed and the
                // session is committed.
                session.fsync(out)
                total
            }
            // Файл мог измениться после проверки: сверяем размер и хеш записанных байт.
            if (written == length && digest.digest().toHex() == sha256) {
                val intent = Intent(context, InstallResultReceiver::class.java).setPackage(context.packageName)
                val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
                // Using the session id as request code gives each session its own PendingIntent.
                // FLAG_MUTABLE is needed on Android 12 and later so the installer can add its
                // status extras.
                val broadcast = PendingIntent.getBroadcast(context, sessionId, intent, flags)
                // If onConfirm throws, the catch below abandons the session and nothing is
                // committed.
                onConfirm(sessionId)
                session.commit(broadcast.intentSender)
                return Installed // итог установки придёт broadcast-ом
            }
            session.abandon()
            return Failed("hash changed while writing")
        } catch (e: Exception) {
            runCatching { session.abandon() }
            return Failed("session: " + e.javaClass.simpleName)
        } finally {
            // This runs on every return path, including the early returns inside try.
            session.close()
        }
    }
}
