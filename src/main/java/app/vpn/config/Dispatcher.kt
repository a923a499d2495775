/*
 * Base class for coroutine dispatchers that hands blocks to dispatch and answers context lookups
 * itself. Both get and minusKey treat the element as matching its own key and any derived key
 * rooted at it, so a Dispatcher can be found or removed through either key.
 */
package app.vpn.config

import app.heap.LimitedDispatcher
import app.heap.ParallelismCheck
import context.AbstractContextElement
import context.ContextElement
import context.ContextKey
import context.ContinuationInterceptor
import context.CoroutineContext
import context.EmptyCoroutineContext
import context.EmptyKey

abstract class Dispatcher : AbstractContextElement(EmptyKey), ContinuationInterceptor {
    companion object {
        // Resolves a context element to a Dispatcher when it is one.
        @JvmField
        val Key = DerivedKey(EmptyKey, ConfigLambda(0))
    }


    abstract fun dispatch(context: CoroutineContext, block: Runnable)
    

    open fun dispatchSafely(context: CoroutineContext, block: Runnable) {
         dispatch(context, block)
     }


    open fun isDispatchNeeded(context: CoroutineContext): Boolean {
         // Only an ImmediateDispatcher reports that no dispatch is needed; any other subclass
         // returns true unless it overrides this.
         return this !is ImmediateDispatcher
    }

    open fun limitedParallelism(parallelism: Int, name: String?): Dispatcher {
         // The count is checked first, and then this dispatcher is wrapped in a LimitedDispatcher
         // that uses it.
         ParallelismCheck.validate(parallelism)
         return LimitedDispatcher(this, parallelism, name)
    }

    final override fun get(key: ContextKey): ContextElement? {
        if (key is DerivedKey) {
            val ownKey = this.key
            if (ownKey === key || key.topKey === ownKey) {
                return key.resolver.invoke(this) as ContextElement?
            }
        } else if (EmptyKey === key) {
            return this
        }
        return null
    }

    final override fun minusKey(key: ContextKey): CoroutineContext {
        if (key is DerivedKey) {
            val ownKey = this.key
            // A derived key removes this element only when its resolver accepts it; with
            // ConfigLambda(0) as the resolver, that means the element must be a Dispatcher.
            if ((ownKey === key || key.topKey === ownKey) && (key.resolver.invoke(this) as ContextElement?) != null) {
                return EmptyCoroutineContext
            }
        } else if (EmptyKey === key) {
            return EmptyCoroutineContext
        }
        return this
    }

    override fun toString(): String = javaClass.simpleName + "@" + CoroutineLauncher.hexAddress(this)
}
