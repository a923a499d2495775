/*
 * Holds one shared tag built with WorkManager's Logger.tagWithPrefix.
 */
package app.work

import androidx.work.Logger

object ConstraintTrackingTags {
    @JvmField
    val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")
}
