package app.config

import O2.JsonDsl
import l3.JsonArrayBuilder

/**
 * Lambda building a routing rule's domain/ip source.
 */
internal class RoutingDomainLambda : Function1<JsonArrayBuilder, Unit> {
    /**
     * Mode 0 adds private networks then direct IPs, mode 1 direct domains, other modes proxy
     * domains.
     */
    private final val mode: Int

    private final val rules: RoutingRules

    public constructor(rules: RoutingRules, mode: Int) {
        this.mode = mode
        this.rules = rules
    }

    /**
     * Entries are added in list order without filtering.
     */
    public override operator fun invoke(p1: JsonArrayBuilder) {
        when (mode) {0 -> {
            ProxyConfigBuilder.Companion.PRIVATE_NETWORKS.forEach {
                JsonDsl.addString(p1, it)
            }
            rules.directIps.forEach {
                JsonDsl.addString(p1, it)
            }
            Unit
        }
        1 -> {
            rules.directDomains.forEach {
                JsonDsl.addString(p1, it)
            }
            Unit
        }
        else -> {
            rules.proxyDomains.forEach {
                JsonDsl.addString(p1, it)
            }
            Unit
        }
        }
    }
}
