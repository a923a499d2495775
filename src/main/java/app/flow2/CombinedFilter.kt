/*
 * Joins two modifiers into one chain with first ahead of second; all and any short-circuit across
 * the two, foldIn walks first then second, and foldOut walks second then first.
 */
package app.flow2

import androidx.compose.ui.Modifier
import androidx.compose.ui.Modifier.Element
import kotlin.Function2

 class CombinedFilter constructor(
     val first: Modifier,
     val second: Modifier
 ) : Modifier {
     override fun all(c: Function1<Element, Boolean>): Boolean {
         return first.all(c) && second.all(c)
     }

     override fun any(c: Function1<Element, Boolean>): Boolean = first.any(c) || second.any(c)

     override fun <R> foldIn(initial: R, operation: Function2<R, Element, R>): R =
         second.foldIn(first.foldIn(initial, operation), operation)

     override fun <R> foldOut(initial: R, operation: Function2<Element, R, R>): R =
         first.foldOut(second.foldOut(initial, operation), operation)

     override fun equals(other: Any?): Boolean = other is CombinedFilter && first == other.first && second == other.second

    override fun hashCode(): Int = first.hashCode() + 31 * second.hashCode()

    override fun toString(): String {
        // Prints the elements in foldIn order, so elements a then b give "[a, b]" and an empty
        // chain gives "[]".
        return StringBuilder("[").append(foldIn("", ElementJoiner.JOINER)).append(']').toString()
    }
}
