package app.flow2

import functions.FlavorLabelState
import functions.Function2
import strings.Strings

 class CombinedFilter constructor(
     val first: Modifier,
     val second: Modifier
 ) : Modifier {
     override fun matches(c: FlavorLabelState<UpdateStatus, Boolean>): Boolean {
         // Short-circuits, so second is not asked when first fails.
         return first.matches(c) && second.matches(c)
     }

     /**
      * Folds first, then second, keeping left-to-right element order.
      */
     override fun <R> fold(initial: R, operation: Function2<R, UpdateStatus, R>): R =
         second.fold(first.fold(initial, operation), operation)

     override fun equals(other: Any?): Boolean = other is CombinedFilter && first == other.first && second == other.second

    /**
     * Order-sensitive, matching equals, which also compares by position.
     */
    override fun hashCode(): Int = first.hashCode() + 31 * second.hashCode()

    override fun toString(): String {
        // Two elements A and B print as "[A, B]".
        return Strings.appendAll(StringBuilder("["), fold("", ElementJoiner.JOINER), ']')
    }
}
