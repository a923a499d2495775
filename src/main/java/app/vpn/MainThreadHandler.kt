package app.vpn

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainThreadHandler {
    const val ZERO = 0

    /**
     * Volatile, so a value written on one thread is visible to readers on other threads.
     */
    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // The wrapper is built eagerly; a failure only leaves it null.
        val mainHandler: HandlerDispatcher? = runCatching {
            createHandler(Looper.getMainLooper()).asCoroutineDispatcher()
        }.getOrNull()
    }

    // Prefers an asynchronous handler, falling back to a plain one when the hidden constructor is missing.
    @JvmStatic
    fun createHandler(looper: Looper): Handler {
        // From API 28 the factory is looked up reflectively; only the older path has a fallback.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        } else {
            val ctor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                )
            } catch (e: NoSuchMethodException) {
                return Handler(looper)
            }
            // The true flag asks for asynchronous messages; a null callback leaves message
            // handling to the Handler itself.
            ctor.newInstance(looper, null, true)
        }
    }
}
