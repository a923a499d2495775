/*
 * A TunnelState that carries one Long; as a data class, states with equal values compare equal.
 */
package app.tunnel

data class Connected(val sinceEpochMs: Long) : TunnelState
