/*
 * Turns a PackageInstaller status broadcast into an install outcome for the updater's controller.
 * It first compares the broadcast's session id with controller.installSessionId and drops results
 * of a different session. A pending-user-action status starts the confirm intent and keeps it in
 * Updater.lastIntent, while any other status clears that intent and is mapped to an
 * InstallOutcome. With no controller, the broadcast is still handled, but no outcome is reported.
 */
package com.priravex.vpn.updater

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.Log
import app.updater.InstallOutcome
import app.updater.SessionMatch
import app.updater.Updater

/** Receives the status broadcasts of update install sessions. */
class InstallResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val status = intent.getIntExtra(
            PackageInstaller.EXTRA_STATUS,
            PackageInstaller.STATUS_FAILURE,
        )
        val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE).orEmpty()
        // A missing id reads as -1, which takeIf turns into null, so a broadcast without an id is
        // treated as Current.
        val extraSessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1)
        val sessionId = extraSessionId.takeIf { it >= 0 }
        Log.i("PriravexUpdater", "install status $status")

        val controller = Updater.controller
        val match = if (controller != null) {
            // Example: with broadcast id 7 and controller id 9 the result is Older, but with
            // controller id null it is BeforeThisProcess.
            if (sessionId != null && sessionId != controller.installSessionId) {
                if (controller.installSessionId == null) {
                    SessionMatch.BeforeThisProcess
                } else {
                    SessionMatch.Older
                }
            } else {
                SessionMatch.Current
            }
        } else {
            null
        }
        when (match) {
            SessionMatch.Older -> {
                Log.i("PriravexUpdater", "ignoring the result of an older install session")
                return
            }
            SessionMatch.BeforeThisProcess -> {
                Log.i("PriravexUpdater", "install result for a session started before this process")
                return
            }
            // A null match means no controller, so the confirm intent is still started, but every
            // report below is skipped.
            SessionMatch.Current, null -> Unit
        }

        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            @Suppress("DEPRECATION")
            val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
            if (confirm == null) {
                controller?.reportInstallStatus(InstallOutcome.Failed, "no confirm intent", sessionId)
                return
            }
            // Kept until a final status clears it below.
            Updater.lastIntent = confirm
            try {
                // NEW_TASK is required to start an activity from a receiver's non-activity
                // context.
                context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: Exception) {
                controller?.reportInstallStatus(
                    InstallOutcome.Failed,
                    "confirm: ${e.javaClass.simpleName}",
                    sessionId,
                )
            }
            return
        }

        // A final status, so the held confirm intent is no longer needed.
        Updater.lastIntent = null

        val outcome = when (status) {
            PackageInstaller.STATUS_SUCCESS -> InstallOutcome.Success
            PackageInstaller.STATUS_FAILURE_BLOCKED -> InstallOutcome.Blocked
            // An abort whose message contains VERIFICATION_FAILURE counts as Blocked, not
            // Cancelled.
            PackageInstaller.STATUS_FAILURE_ABORTED ->
                if (message.contains("VERIFICATION_FAILURE")) InstallOutcome.Blocked
                else InstallOutcome.Cancelled
            else -> InstallOutcome.Failed
        }
        if (outcome != InstallOutcome.Success) {
            // Only the log is cut to 120 characters; the report below carries the full message.
            Log.i("PriravexUpdater", "install $outcome: ${message.take(120)}")
        }
        controller?.reportInstallStatus(outcome, "status $status $message", sessionId)
    }
}
