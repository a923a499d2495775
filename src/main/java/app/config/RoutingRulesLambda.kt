/*
 * Mode 0 appends field rules to a routing rules array in a fixed order. First comes an optional
 * direct rule for the user's hosts. In smart mode it adds a proxy-domain rule, a direct-domain
 * rule and an ip rule. A catch-all proxy rule on ports 0-65535 always comes last. The other mode
 * stores the result of state.a() into a Boolean state and, when that result is true, records ref2
 * on a ScrollHolder.
 */
package app.config

import M.MutableState
import O2.JsonDsl
import app.vpn.ui.ScrollHolder
import d0.FocusState
import l3.JsonArrayBuilder
import l3.JsonObjectBuilder

/**
 * Mode 0 builds the routing rule list; other modes track the focused item.
 */
internal class RoutingRulesLambda : Function1<Any?, Unit> {
    private final val mode: Int

    private final val ref1: Any?

    private final val ref2: Any?

    private final val ref3: Any?

    public constructor(ref1: Any?, ref2: Any?, ref3: Any?, mode: Int) {
        this.mode = mode
        this.ref1 = ref1
        this.ref2 = ref2
        this.ref3 = ref3
    }

    public override operator fun invoke(p1: Any?) {
        when (mode) {0 -> {
            val rules = p1 as JsonArrayBuilder
            // Each normalized host h becomes "domain:h". The direct rule is skipped when
            // normalization leaves nothing.
            val hosts = HostList.normalize(ref1 as List<String>)
            val domains = hosts.map { host -> "domain:$host" }
            if (domains.isNotEmpty()) {
                val rule = JsonObjectBuilder()
                JsonDsl.putString(rule, "type", "field")
                JsonDsl.putJsonArray(rule, "domain", MiscLambda(0, domains))
                JsonDsl.putString(rule, "outboundTag", "direct")
                rules.add(rule.build())
            }
            // Only smart mode adds the downloaded rule lists; other modes go straight to the
            // catch-all.
            if ((ref2 as RoutingMode) == RoutingMode.smart) {
                val routingRules = ref3 as RoutingRules
                if (routingRules.proxyDomains.isNotEmpty()) {
                    val rule = JsonObjectBuilder()
                    JsonDsl.putString(rule, "type", "field")
                    JsonDsl.putJsonArray(rule, "domain", RoutingDomainLambda(routingRules, 2))
                    JsonDsl.putString(rule, "outboundTag", "proxy")
                    rules.add(rule.build())
                }
                if (routingRules.directDomains.isNotEmpty()) {
                    val rule = JsonObjectBuilder()
                    JsonDsl.putString(rule, "type", "field")
                    JsonDsl.putJsonArray(rule, "domain", RoutingDomainLambda(routingRules, 1))
                    JsonDsl.putString(rule, "outboundTag", "direct")
                    rules.add(rule.build())
                }
                // The ip rule is added even when directIps is empty, because RoutingDomainLambda
                // mode 0 always supplies the private networks.
                val ipRule = JsonObjectBuilder()
                JsonDsl.putString(ipRule, "type", "field")
                JsonDsl.putJsonArray(ipRule, "ip", RoutingDomainLambda(routingRules, 0))
                JsonDsl.putString(ipRule, "outboundTag", "direct")
                rules.add(ipRule.build())
            }
            // Everything else goes through the proxy
            val fallback = JsonObjectBuilder()
            JsonDsl.putString(fallback, "type", "field")
            JsonDsl.putString(fallback, "port", "0-65535")
            JsonDsl.putString(fallback, "outboundTag", "proxy")
            rules.add(fallback.build())
            Unit
        }
        else -> {
            val state = p1 as FocusState
            val focused = state.a()
            (ref3 as MutableState<Boolean>).value = focused
            if (state.a()) {
                // lastFocused is only written when state.a() is true and ref1 holds a
                // ScrollHolder; otherwise it keeps its previous value.
                val holder = ref1 as ScrollHolder?
                if (holder != null) {
                    holder.lastFocused = ref2 as d0.p_2
                }
            }
            Unit
        }
        }
    }
}
