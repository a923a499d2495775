package activityresult

import kotlin.random.Random

internal object RequestCodeFactory : () -> Int {
    /**
     * Bound plus offset: 2147418112 - 1 + 65536 equals Int.MAX_VALUE, so the sum never overflows.
     */
    override fun invoke(): Int {
        // Random request code in [65536, Int.MAX_VALUE].
        return Random.nextInt(2147418112) + 65536
    }
}
