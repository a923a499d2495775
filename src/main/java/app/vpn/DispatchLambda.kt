/*
 * Acts as a one-argument function whose behaviour is chosen by switchingField, with receiver and
 * argument fixed at construction and only p1 varying per call. Each branch casts the three values
 * to the types it expects, so a mismatched type throws ClassCastException. Depending on the index,
 * it removes a handler callback, builds outbound entries tagged "direct", "block" and optionally
 * "fragment", stores and forwards tunnel state, registers a package receiver, draws a rounded
 * background with an optional outline, connects or flags a VPN result, requests notification
 * permission, or returns an intermediate value.
 */
package app.vpn

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.config.AdvancedSettings
import app.tunnel.StatusCallback
import app.tunnel.TunnelState2
import app.tunnel.XrayTunnelController
import app.updater.ActionKind
import app.vpn.ui.Dimens
import app.vpn.ui.StateHolder
import app.vpn.ui.StateStore
import com.priravex.vpn.core.PriravexCore
import com.priravex.vpn.core.VpnController
import com.priravex.vpn.core.ui.components.registerPackageReceiver
import com.priravex.vpn.core.ui.theme.PriravexColors

/** Runs one of several callbacks, selected by [switchingField]. */
class DispatchLambda(
    val receiver: Any?,
    val switchingField: Int,
    val argument: Any?
) : (Any?) -> Any {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any {
        // Indexes 0 to 10 have their own branches; any other value, including negatives, reaches
        // the else branch.
        when (switchingField) {
            0 -> {
                // The cast checks p1's type even though its value is unused, so a non-Throwable
                // argument still throws.
                p1 as Throwable?
                val dispatcher = receiver as HandlerWrapper
                dispatcher.handler.removeCallbacks(argument as L1.B_2)
                return Unit
            }

            1 -> {
                // The receiver's entry goes to outbounds before the direct, block and fragment
                // entries, so it comes first in call order.
                val outbounds = p1 as l3.f_2
                outbounds.a(receiver as l3.x_2)
                val direct = l3.y_2()
                O2.a_2.K(direct, "tag", "direct")
                O2.a_2.K(direct, "protocol", "freedom")
                direct.b("settings", l3.y_2().a())
                outbounds.a(direct.a())
                val block = l3.y_2()
                O2.a_2.K(block, "tag", "block")
                O2.a_2.K(block, "protocol", "blackhole")
                block.b("settings", l3.y_2().a())
                outbounds.a(block.a())
                val settings = argument as AdvancedSettings
                // The fragment entry is added only when fragmentEnabled is set; its length and
                // interval come from settings, and "packets" is always "tlshello".
                if (settings.fragmentEnabled) {
                    val fragmentOutbound = l3.y_2()
                    O2.a_2.K(fragmentOutbound, "tag", "fragment")
                    O2.a_2.K(fragmentOutbound, "protocol", "freedom")
                    val fragmentSettings = l3.y_2()
                    val fragment = l3.y_2()
                    O2.a_2.K(fragment, "packets", "tlshello")
                    O2.a_2.K(fragment, "length", settings.fragmentLength)
                    O2.a_2.K(fragment, "interval", settings.fragmentInterval)
                    fragmentSettings.b("fragment", fragment.a())
                    fragmentOutbound.b("settings", fragmentSettings.a())
                    outbounds.a(fragmentOutbound.a())
                }
                return Unit
            }

            2 -> {
                val controller = receiver as XrayTunnelController
                val callback = argument as StatusCallback
                val status = p1 as TunnelState2
                // State is stored before the callback runs, so the callback already sees the
                // controller updated.
                controller.state = status
                callback.invoke(status)
                return Unit
            }

            3 -> {
                val scope = p1 as M.J_2
                // Returns registerPackageReceiver's own result instead of Unit.
                return registerPackageReceiver(receiver as Context, argument as M.b0_2, scope)
            }

            4 -> {
                p1 as M.J_2
                return B.G0_2(receiver as PriravexCore, argument as M.d0_2<*>)
            }

            5 -> {
                val drawScope = p1 as h0.d_2
                val corner = drawScope.K(((receiver as M.W0_2<*>).value as S0.e_2).e)
                // The 14f radius is used for the background here and again for the outline's outer
                // radius.
                val tr = 14f
                val radiusPx = drawScope.K(tr)
                val cornerRadius = a.a_2.b(radiusPx, radiusPx)
                val colors = PriravexColors
                h0.d_2.d0(drawScope, colors.dark, w3.d_2.D(corner, corner), drawScope.d(), cornerRadius, null, 240)
                // The outline is drawn only when the argument's state holds true.
                if ((argument as M.d0_2<*>).value as Boolean) {
                    val stroke = drawScope.K(Dimens.smallGap)
                    val strokeWidth = drawScope.K(4f)
                    val color = colors.dark
                    // The outline grows by stroke on each side: with a stroke of 8 and a width of
                    // 100, topLeft is (-8, -8), the width becomes 116, and the outer radius is the
                    // base radius plus 8.
                    val outset = -stroke
                    val topLeft = w3.d_2.D(outset, outset)
                    val width = e0.f_2.d(drawScope.d())
                    val grow = 2 * stroke
                    val size = M1.v_2.e(width + grow, e0.f_2.b(drawScope.d()) + grow)
                    val outerRadius = drawScope.K(tr) + stroke
                    h0.d_2.d0(
                        drawScope,
                        color,
                        topLeft,
                        size,
                        a.a_2.b(outerRadius, outerRadius),
                        h0.g_2(strokeWidth, 0.0f, 0, 0, null, 30),
                        224
                    )
                }
                return Unit
            }

            6 -> {
                p1 as M.J_2
                val stateStore = receiver as StateStore
                val entries = stateStore.store
                val holder = argument as StateHolder
                // The holder is added to the store before the returned value is built from it.
                entries.add(holder)
                return B.G0_2(stateStore, 2, holder)
            }

            7 -> {
                val result = p1 as e.a_2
                // Any result other than RESULT_OK, including a cancel, sets pending to true
                // instead of connecting.
                if (result.e == Activity.RESULT_OK) {
                    (receiver as VpnController).connect()
                } else {
                    val pending = argument as M.d0_2<Boolean>
                    pending.value = true
                }
                return Unit
            }

            8 -> {
                p1 as B.j0_2
                val msg = (argument as M.d0_2<*>).value as String
                (receiver as (String) -> Any?).invoke(msg)
                return Unit
            }

            9 -> {
                p1 as M.J_2
                val observer = D1.c_2(1, argument as a3.C_2)
                // When lifecycle is null, the observer is not added but is still passed into the
                // returned value.
                val lifecycle = receiver as androidx.lifecycle.u_2?
                lifecycle?.a(observer)
                return B.G0_2(lifecycle, 3, observer)
            }

            10 -> {
                val launcher = argument as c.h_2<String>
                val act = p1 as ActionKind
                val ctx = receiver as Context
                val need = ctx.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED
                // The request happens only for Install or Retry, only on API 33 or later, and only
                // when the permission is not yet granted.
                if (act == ActionKind.Install || act == ActionKind.Retry) {
                    if (Build.VERSION.SDK_INT >= 33 && need) {
                        // runCatching discards any exception thrown while launching the request.
                        runCatching {
                            launcher.K(Manifest.permission.POST_NOTIFICATIONS)
                        }
                    }
                }
                return Unit
            }

            else -> {
                // Like branch 0, this casts p1 to Throwable? without using it.
                p1 as Throwable?
                val value = (argument as f3.b_2).f
                (receiver as f3.c_2).e(value)
                return Unit
            }
        }
    }
}
