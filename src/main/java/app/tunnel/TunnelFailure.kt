/*
 * A tunnel state carrying a reason key, printed as Failed(reasonKey=...).
 */
package app.tunnel

data class TunnelFailure(val reasonKey: String) : TunnelState {
    override fun toString(): String = "Failed(reasonKey=$reasonKey)"
}
