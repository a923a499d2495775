/*
 * Groups several unrelated one-argument callbacks in one class; the kind fixed at construction
 * picks the branch on every call. Branches restore a route stack from names, hex-format a byte,
 * give text for a choice or option, register JSON element descriptors, and render a map entry.
 * Each branch casts its argument to the type it expects, so a mismatched argument throws. Branches
 * with no result return Unit.
 */
package app.vpn.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import app.vpn.model.Choice
import app.vpn.model.Option
import com.priravex.vpn.shared.LazyDescriptor
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.json.JsonBuilder

/// Single-argument callbacks shared by several call sites, selected by [kind].
class DispatchFunction(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                // Restore the back stack from saved route names; an unknown name yields an empty stack.
                @Suppress("UNCHECKED_CAST")
                val names = arg as List<String>
                // Names must equal enum constant names exactly, case included; the return inside
                // the lambda leaves invoke at once, so one bad name discards every other route.
                val routes = names.map { name ->
                    AppRoute.entries.firstOrNull { it.name == name } ?: return SnapshotStateList<AppRoute>()
                }
                val stack = SnapshotStateList<AppRoute>()
                stack.addAll(routes)
                return stack
            }
            1 -> {
                arg as Boolean
                return Unit
            }
            2 -> {
                (arg as JsonBuilder).d = false
                return Unit
            }
            // Masking with 0xff maps the signed byte to 0..255 first, so -1 prints as ff rather
            // than a negative value, and %02x pads 10 to 0a.
            3 -> return "%02x".format((arg as Byte).toInt() and 0xff)
            4 -> return (arg as Choice).label
            5 -> return (arg as Option).value.toString()
            6 -> {
                arg as ClassSerialDescriptorBuilder
                return Unit
            }
            7 -> {
                val builder = arg as ClassSerialDescriptorBuilder
                // Elements are registered in this fixed order, which sets each element's index;
                // each descriptor is wrapped to be resolved lazily.
                builder.element("JsonPrimitive", l3.p_2(LazyDescriptor(10)))
                builder.element("JsonNull", l3.p_2(LazyDescriptor(11)))
                builder.element("JsonLiteral", l3.p_2(LazyDescriptor(12)))
                builder.element("JsonObject", l3.p_2(LazyDescriptor(13)))
                builder.element("JsonArray", l3.p_2(LazyDescriptor(14)))
                return Unit
            }
            else -> {
                // Render one map entry as quoted key, colon and value.
                val (key, value) = arg as Map.Entry<*, *>
                val text = buildString {
                    // The key must be a String or the cast throws; the value goes through append,
                    // so a null value is written as null.
                    m3.u_2.a(this, key as String)
                    append(':')
                    append(value)
                }
                return text
            }
        }
    }
}
