package app.vpn.ui

import kotlinx.coroutines.CoroutineScope

/// Clear the back stack to the root for [signedIn].
data class ResetNavigationCoroutine(
    val stack: MutableList<AppRoute>,
    val signedIn: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val root = if (signedIn) AppRoute.Home else AppRoute.Onboarding
        // A stack whose top is already the root is left as is, even with entries beneath it.
        if (stack.lastOrNull() != root) {
            stack.clear()
            stack.add(root)
        }
    }
}
