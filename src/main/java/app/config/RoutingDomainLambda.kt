/*
 * Fills a JSON array with one of the RoutingRules lists, chosen by mode; RoutingRulesLambda uses
 * modes 0, 1 and 2 for its ip, direct-domain and proxy-domain rules. In mode 0 the
 * PRIVATE_NETWORKS entries always come first, so the array is never empty even when directIps is.
 * Mode 1 adds directDomains, and any other mode adds proxyDomains.
 */
package app.config

import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.add

/**
 * Lambda building a routing rule's domain/ip source.
 */
internal class RoutingDomainLambda : Function1<JsonArrayBuilder, Unit> {
    private final val mode: Int

    private final val rules: RoutingRules

    public constructor(rules: RoutingRules, mode: Int) {
        this.mode = mode
        this.rules = rules
    }

    public override operator fun invoke(array: JsonArrayBuilder) {
        when (mode) {0 -> {
            ProxyConfigBuilder.PRIVATE_NETWORKS.forEach {
                array.add(it)
            }
            rules.directIps.forEach {
                array.add(it)
            }
            Unit
        }
        1 -> {
            rules.directDomains.forEach {
                array.add(it)
            }
            Unit
        }
        else -> {
            rules.proxyDomains.forEach {
                array.add(it)
            }
            Unit
        }
        }
    }
}
