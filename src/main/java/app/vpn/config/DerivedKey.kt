package app.vpn.config

import context.ContextElement
import context.ContextKey
import functions.FlavorLabelState

/**
 * The resolver maps a context element to its derived value or to null.
 */
class DerivedKey(
    baseKey: ContextKey,
    val resolver: FlavorLabelState<ContextElement, Any?>,
) : ContextKey {
    // Nested derived keys collapse onto the outermost base key.
    val topKey: ContextKey = if (baseKey is DerivedKey) baseKey.topKey else baseKey
}
