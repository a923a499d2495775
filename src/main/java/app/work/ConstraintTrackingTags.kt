package app.work

import androidx.work.Logger as q_2

object ConstraintTrackingTags {
    @JvmField
    val TAG: String = q_2.tagWithPrefix("ConstraintTrkngWrkr")
}
