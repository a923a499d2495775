package app.flow

import kotlin.jvm.internal.Lambda

/**
 * Kind 0 supplies null; any other kind supplies FlowDefaults.fallback.
 */
class NullableSupplier(arity: Int, val kind: Int) : Lambda<Any?>(arity), () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> null  // NULL_FACTORY
        else -> FlowDefaults.fallback  // DEFAULT_FACTORY
    }
    companion object {
        val NULL_FACTORY = NullableSupplier(0, 0)
        val DEFAULT_FACTORY = NullableSupplier(0, 1)
    }
}
