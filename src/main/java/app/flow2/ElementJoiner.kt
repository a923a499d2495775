package app.flow2

import androidx.compose.ui.Modifier.Element as UpdateStatus
import kotlin.Function2
import kotlin.jvm.internal.Lambda

 class ElementJoiner(size: Int) : Lambda<String>(size), Function2<String, UpdateStatus, String> {
     companion object {
         val JOINER = ElementJoiner(2)
     }

     /**
      * The first element is written bare and later ones follow ", ". For example, A then B gives
      * "A, B".
      */
     override fun invoke(
         acc: String,
         element: UpdateStatus
     ): String = if (acc.isEmpty()) element.toString() else "$acc, $element"
 }
