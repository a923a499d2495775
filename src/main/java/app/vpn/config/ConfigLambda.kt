/*
 * Runs many small callbacks through one class, with an integer kind choosing the branch: casts,
 * HTTP body checks, JSON builders for a local SOCKS inbound, sort keys for the app list, settings
 * copies, a drawing step and a focus redirect. Builder kinds create more instances of this class
 * to fill nested objects, so kinds 6, 7, 8 and 9 form one chain. Any kind outside 0 to 28,
 * negative values included, falls through to the settings copy in the last branch.
 */
package app.vpn.config

import app.vpn.ui.ComposeHost
import builders.addString
import builders.putArray
import builders.putBoolean
import builders.putInt
import builders.putObject
import builders.putString
import collections.CollectionHelpers
import com.priravex.vpn.core.AppListFilter
import com.priravex.vpn.core.AppSettings
import com.priravex.vpn.core.InstalledApp
import com.priravex.vpn.core.RealRepository
import com.priravex.vpn.core.ui.theme.PriravexColors
import drawing.DrawingScope
import focus.FocusOptions
import focus.ScrollState
import functions.FlavorLabelState
import geometry.Offsets
import http.HttpResponse
import json.JsonArrayBuilder
import json.JsonObjectBuilder
import json.JsonOptions
import libXray.LibXray
import pairing.restorePairingSnapshot
import results.ProbeResult
import shapes.LazyFactory
import text.StringUtil
import app.tunnel.DnsCandidate
import app.tunnel.VpnFlows

// Several small callbacks share this class; kind picks the one that runs.
class ConfigLambda(val kind: Int) : FlavorLabelState<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
           // Returns the argument as a Dispatcher, or null when it is some other element; the
           // Dispatcher key uses this as its resolver.
           0 -> arg as? Dispatcher
            1 -> ProbeResult(true)

            2 -> { (arg as JsonOptions).allowStructured = true; Unit }
            3 -> { (arg as JsonOptions).allowStructured = true; Unit }
            // A 204 response yields its body text, while a 302 response or a missing body yields
            // null.
            4 -> { val r = arg as HttpResponse; if (r.code in 200..299) r.body?.text() else null }
            5 -> {
                val r = arg as HttpResponse
                // A 404 response throws with the message "HTTP 404", and a 2xx response with no
                // body returns an empty string.
                if (r.code !in 200..299) throw IllegalStateException("HTTP " + r.code)
                r.body?.text() ?: ""
            }
             // SOCKS inbound of the local proxy
             6 -> { val ja = arg as JsonArrayBuilder
                val inbound = JsonObjectBuilder()
                inbound.putString("tag", "socks-in")
                inbound.putString("protocol", "socks")
                inbound.putString("listen", "127.0.0.1")
                inbound.putInt("port", 10808)
                // The nested settings and sniffing objects are filled by kinds 7 and 8 when the
                // builder calls them.
                inbound.putObject("settings", ConfigLambda(7))
                inbound.putObject("sniffing", ConfigLambda(8))
                ja.add(inbound.build())
                Unit }
            7 -> { (arg as JsonObjectBuilder).putBoolean("udp", true); Unit }
            8 -> {
                (arg as JsonObjectBuilder).apply {
                    putBoolean("enabled", true)
                    putArray("destOverride", ConfigLambda(9))
                    putBoolean("routeOnly", true)
                }
                Unit
            }
            9 -> { (arg as JsonArrayBuilder).apply { addString("http"); addString("tls"); addString("quic") }; Unit }
            10 -> StringUtil.trim(arg as String).toString()
            11 -> { VpnFlows.statusFlow.compareAndUpdate(null, arg as Boolean); Unit }
            12 -> Unit
            13 -> CollectionHelpers.toList((arg as DnsCandidate).dnsServers)
            14 -> LibXray.invoke(arg as String)
            15 -> { LibXray.setTunFd(arg as Int); Unit }
            16 -> com.priravex.vpn.core.AppListFilter.packageKey(arg as com.priravex.vpn.core.InstalledApp)
            17 -> com.priravex.vpn.core.AppListFilter.labelSortKey(arg as com.priravex.vpn.core.InstalledApp)
            18 -> com.priravex.vpn.core.AppListFilter.packageSortKey(arg as com.priravex.vpn.core.InstalledApp)
            19 -> com.priravex.vpn.core.RealRepository.withDefaults(arg as com.priravex.vpn.core.AppSettings)
            20 -> { (arg as JsonOptions).apply { allowStructured = true; ignoreUnknownKeys = false }; Unit }
            // Appends the argument to a fixed link prefix, so a code of abc makes the link end in
            // tv-abc.
            21 -> "https://t.me/example_bot?start=tv-" + (arg as String)
            22 -> (arg as com.priravex.vpn.core.InstalledApp).packageName
            // Returns a copy with only the preset flag flipped and leaves the input settings
            // unchanged.
            23 -> (arg as com.priravex.vpn.core.AppSettings).copy(bypassRuPreset = !arg.bypassRuPreset)
            24 -> {
                val d = arg as DrawingScope
                // The inset of 4 and the corner radius of 14 both pass through toPixels, and the
                // rectangle is drawn at the full area size, shifted by that inset.
                val offset = d.toPixels(4)
                d.drawRoundedRect(
                    color = PriravexColors.dark,
                    topLeft = Offsets.of(offset, offset),
                    size = d.areaSize(),
                    cornerRadius = d.toPixels(14).let { LazyFactory.cornerRadius(it, it) },
                )
                Unit
            }
            // The redirect is another instance with kind 26, which returns ScrollState.Default
            // each time it is called.
            25 -> { (arg as FocusOptions).setRedirect(ConfigLambda(26)); Unit }
            26 -> ScrollState.Default
            27 -> Unit
            // Saved pairing state, read back by restorePairingSnapshot
            28 -> ComposeHost(restorePairingSnapshot(arg))
            else -> (arg as AppSettings).let {
                // Copies the settings with every component kept except the fifth, which is forced
                // to true.
                it.copy(it.component1(), it.component2(), it.component3(), it.component4(), true, it.component6(), it.component7())
            }
        }
    }
}
