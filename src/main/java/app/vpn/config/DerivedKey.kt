package app.vpn.config

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element as ContextElement

private typealias ContextKey = CoroutineContext.Key<ContextElement>

/**
 * The resolver maps a context element to its derived value or to null.
 */
class DerivedKey(
    baseKey: ContextKey,
    val resolver: Function1<ContextElement, Any?>,
) : ContextKey {
    // Nested derived keys collapse onto the outermost base key.
    val topKey: ContextKey = if (baseKey is DerivedKey) baseKey.topKey else baseKey
}
