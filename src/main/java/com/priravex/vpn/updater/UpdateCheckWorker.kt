/*
 * Runs the periodic background update check. It reads the flavor id stored under "flavor" in the
 * "priravex_updater" preferences, finds the Flavor whose id matches, and gets that flavor's
 * controller. Only when shouldCheckForUpdate allows it does check(false) run on the controller's
 * dispatcher, and the resulting state is logged.
 */
package com.priravex.vpn.updater

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import kotlinx.coroutines.withContext
import app.updater.Flavor
import app.updater.check
import app.updater.Updater

/** Periodic background update check for the flavor stored in the updater preferences. */
class UpdateCheckWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val app = applicationContext
        val flavorKey = app.getSharedPreferences("priravex_updater", Context.MODE_PRIVATE)
            .getString("flavor", null)
        val flavor = flavorKey?.let { key -> Flavor.entries.firstOrNull { it.id == key } }
        val controller = flavor?.let {
            Updater.getOrCreateController(app, it)
        } ?: return Result.success()
        val state = if (controller.shouldCheckForUpdate()) {
            withContext(controller.dispatcher) { controller.check(false) }
        } else {
            null
        }
        state?.let { Updater.logResult(it, true) }
        // Success is returned whether or not a check ran.
        return Result.success()
    }
}
