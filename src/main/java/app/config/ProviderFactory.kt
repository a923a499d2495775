/*
 * Returns one value per integer id on each call: enum serializers for ids 0 and 1, a palette for
 * 3, a new ComposeHost for 5, a connection check for 2, false for 9 and null for 4 and 8. Every
 * other id, including an unknown one, reaches a remaining branch.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.config

import app.tunnel.Connected
import app.tunnel.VpnFlows
import app.vpn.ui.ComposeHost
import app.vpn.ui.LocalAppWidgets
import app.vpn.ui.LocalUpdateState
import com.priravex.vpn.core.ui.theme.defaultPriravexPalette
import com.priravex.vpn.tunnel.PriravexVpnService
import kotlinx.serialization.internal.EnumSerializer

class ProviderFactory(val id: Int) : () -> Any? {
    override fun invoke(): Any? = when (id) {
        1 -> EnumSerializer("com.priravex.vpn.shared.Subscription.Status", SubscriptionStatus.values())
        13 -> l3.A_2.b
        0 -> EnumSerializer("com.priravex.vpn.shared.Server.Proto", Proto.values())
        9 -> false
        3 -> defaultPriravexPalette()
        10 -> l3.D_2.b
        8 -> {
            val local = LocalUpdateState
            null
        }
        6 -> M.d_2.I(false, M.W_2.j)
        12 -> l3.s_2.b
        5 -> ComposeHost(null)
        2 -> {
            val companion = PriravexVpnService.companionMarker
            // The state is read again on every invoke, so the result is true only while the
            // current value is a Connected instance.
            VpnFlows.connectionStateView.value is Connected
        }
        11 -> l3.v_2.b
        4 -> {
            val local = LocalAppWidgets
            null
        }
        7 -> W.r_2()
        else -> l3.h_2.b
    }
}
