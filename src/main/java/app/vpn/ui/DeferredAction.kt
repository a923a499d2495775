/*
 * Bundles a receiver, an argument and a kind code into one zero-argument function. Its invoke
 * casts both values to the types that kind expects and runs one of four jobs: passing a state's
 * string to a callback, popping a screen stack, building an enum descriptor from its constants, or
 * building a map from alternative element names to element indices. Nothing is checked up front,
 * so a receiver or argument of the wrong type for its kind fails with ClassCastException only when
 * invoked.
 */
package app.vpn.ui

/** Zero-argument action; [kind] selects what is done with [receiver] and [argument]. */
class DeferredAction(
    @JvmField val receiver: Any?,
    @JvmField val kind: Int,
    @JvmField val argument: Any?,
) : () -> Any? {

    /**
     * Any kind other than 0, 1 or 2 takes the name-map branch rather than failing.
     */
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // Hands the current text of the state to the callback.
                val value = (argument as M.d0_2).value as String
                (receiver as (String) -> Any?).invoke(value)
                return Unit
            }
            1 -> {
                // Pops the top screen; leaving the bypass apps screen raises the flag.
                val stack = receiver as W.r_2
                // The flag is set before the removal, so it reflects the screen that is about to
                // be popped.
                if (A2.n_2.f0(stack) == Screen.BypassApps) {
                    (argument as M.d0_2).value = true
                }
                stack.removeAt(A2.o_2.M(stack))
                return Unit
            }
            2 -> {
                // Descriptor listing every enum constant by name.
                val serializer = receiver as k3.v_2
                val entries = serializer.a
                val size = entries.size
                val serialName = argument as String
                val descriptor: k3.S_2 = k3.u_2(serialName, size)
                // Names are added in the order of entries, one per constant, and the descriptor
                // was sized to that count beforehand.
                for (entry in entries) {
                    descriptor.k(entry.name, false)
                }
                return descriptor
            }
            else -> {
                // Map of alternative element names to element indices.
                val map = LinkedHashMap<String, Int>()
                val json = argument as l3.c_2
                val decodeCaseInsensitive = json.a.m
                val descriptor = receiver as i3.e_2
                // Lowercasing needs both conditions: json.a.m must be true and the descriptor's
                // h() must equal i3.g_2.e.
                val lowercase = decodeCaseInsensitive && descriptor.h() == i3.g_2.e
                m3.l_2.j(descriptor, json)
                val count = descriptor.j()
                for (index in 0 until count) {
                    // singleOrNull gives null both when the element has no l3.t_2 annotation and
                    // when it has two or more, so in either case no alternative names are added
                    // for it.
                    val names = descriptor.f(index).filterIsInstance<l3.t_2>().singleOrNull()
                    var elementName: String? = null
                    if (names != null) {
                        val alternatives = names.names()
                        if (alternatives != null) {
                            for (alternative in alternatives) {
                                var name = alternative
                                if (lowercase) {
                                    name = name.lowercase()
                                }
                                m3.l_2.c(map, descriptor, name, index)
                            }
                        }
                    }
                    // Without lowercasing, elementName stays null and the element's own name is
                    // never added, so only its alternative names reach the map.
                    if (lowercase) {
                        elementName = descriptor.a(index).lowercase()
                    }
                    if (elementName != null) {
                        m3.l_2.c(map, descriptor, elementName, index)
                    }
                }
                // An empty map is not returned; A2.x_2.e is returned in its place.
                return if (map.isEmpty()) A2.x_2.e else map
            }
        }
    }
}
