/*
 * Joins modifier elements into one comma-separated string, writing the first element without a
 * leading separator.
 */
package app.flow2

import androidx.compose.ui.Modifier.Element
import kotlin.Function2
import kotlin.jvm.internal.Lambda

 class ElementJoiner(size: Int) : Lambda<String>(size), Function2<String, Element, String> {
     companion object {
         val JOINER = ElementJoiner(2)
     }

     override fun invoke(
         acc: String,
         element: Element
     ): String = if (acc.isEmpty()) element.toString() else "$acc, $element"
 }
