package app.flow2

import functions.FlavorLabelState
import kotlin.jvm.internal.Lambda

class NotSpecialFilter(arity: Int) : Lambda<Boolean>(arity), FlavorLabelState<UpdateStatus, Boolean> {
    companion object {
        val FILTER = NotSpecialFilter(1)
    }

    /**
     * Keeps every element except SpecialStatus instances.
     */
    override fun invoke(element: UpdateStatus): Boolean = element !is SpecialStatus
}
