/*
 * Domain and IP lists used by smart routing; EMPTY holds three empty lists.
 */
package app.config

data class RoutingRules(
    val directDomains: List<String>,
    val directIps: List<String>,
    val proxyDomains: List<String>
) {
    companion object {
        val EMPTY = RoutingRules(emptyList(), emptyList(), emptyList())
    }
}
