package app.work

import L1.q_2

object ConstraintTrackingTags {
    @JvmField
    val TAG: String = q_2.f("ConstraintTrkngWrkr")
}
