/*
 * Function object that returns the current wall-clock time in epoch milliseconds.
 */
package app.updater

object ClockRef : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
