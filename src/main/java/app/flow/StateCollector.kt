/*
 * FlowCollector whose emit behaviour is picked by kind, with primary and secondary holding
 * different objects for each kind. Kind 0 moves a point animator, kinds 1 and 2 drive press
 * indication effects, 3 delivers signals, 4 and 5 cut the upstream flow short with FlowAbort, 6
 * updates the VPN service's notification from tunnel state, and the remaining kinds track active
 * presses in a boolean cell. Values and fields are cast to the types the kind expects, so a
 * mismatch throws ClassCastException.
 */
package app.flow

import android.app.NotificationManager
import android.app.Service
import android.os.SystemClock
import app.animation.Mutation
import app.animation.PointAnimator
import app.animation.SetValueBlock
import app.color.ColorValue
import app.continuation.SuspendBlockBase
import app.events.Signal
import app.events.SignalHandler
import app.filter.SuspendPredicate
import app.flowcontrol.FlowAbort
import app.geometry.PackedPoint
import app.indication.EffectContainers
import app.indication.EffectParams
import app.indication.IndicationNode
import app.indication.PressEffect
import app.indication.PressIndication
import app.indication.StateLayer
import app.interaction.InteractionEvent
import app.interaction.PressCancel
import app.interaction.PressEnd
import app.interaction.PressEvent
import app.interaction.PressStart
import app.math.Numbers
import app.notify.NotificationBuilder
import app.result.ResultSupport
import app.runtime.MutableCell
import app.target.SignalTarget
import app.tunnel.Connected
import app.tunnel.Connecting
import app.tunnel.ServerConfig
import app.tunnel.TunnelFailure
import app.tunnel.TunnelNotice
import app.tunnel.TunnelState2
import app.ui.UiFunctions
import app.updater.ProgressThrottle
import app.updater.Downloading
import app.updater.UpdateState
import com.priravex.vpn.tunnel.PriravexVpnService
import com.priravex.vpn.updater.UpdateDownloadService
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class StateCollector(
    val primary: Any?,
    val kind: Int,
    val secondary: Any?,
) : FlowCollector<Any?> {

    /**
     * Builds a kind-5 collector with the predicate as primary and the result holder as secondary.
     */
    constructor(predicate: suspend (Any?) -> Any?, result: Ref.ObjectRef<Any?>) : this(predicate as SuspendBlockBase, 5, result)
    constructor(backoff: ProgressThrottle, service: UpdateDownloadService, scope: CoroutineScope) : this(backoff, 7, service)

    override suspend fun emit(value: Any?) {
        var percent = 0
        when (kind) {
            0 -> {
                val raw = (value as PackedPoint).packed
                val animator = primary as PointAnimator
                val currentRaw = (animator.currentValue() as PackedPoint).packed
                // True only when both the current and the new point are valid.
                val becameFinite = Numbers.isValidPoint(currentRaw) && Numbers.isValidPoint(raw)
                // An invalid point on either side, or an unchanged y, snaps the animator at once;
                // otherwise the new point is animated to. Example: current y 10 with new y 10
                // snaps, new y 20 animates.
                if (!becameFinite ||
                    PackedPoint.y((animator.currentValue() as PackedPoint).packed) == PackedPoint.y(raw)
                ) {
                    val target = PackedPoint(raw)
                    // Setting runs under the animator's mutex via Mutation.mutate.
                    Mutation.mutate(animator.mutex, SetValueBlock(animator, target, null))
                } else {
                    // The animation runs in a new coroutine launched in secondary's scope, so emit
                    // returns without waiting for it.
                    val startLambda = StartSuspendLambda(animator, raw, null)
                    (secondary as CoroutineScope).launch(block = startLambda as suspend CoroutineScope.() -> Unit)
                }
            }
            1 -> {
                val event = value as InteractionEvent
                val isDimensionsChanged = event is PressStart
                val service = primary as PressIndication
                if (isDimensionsChanged) {
                    val de = event as PressStart
                    // The effect container is created from host on the first press and cached on
                    // the indication, so later presses reuse it.
                    val wh = service.container ?: EffectContainers.create(service.host).also { service.container = it }!!
                    val input = wh.obtainEffect(service)
                    val lifecycle = service.effectSize
                    val theme = service.effectRadius
                    val width = (service.colorState.value as ColorValue).packed
                    val height = (service.paramsState.value as EffectParams).alpha
                    val imeAction = service.onInvalidate
                    input.start(de, service.bounded, lifecycle, theme, width, height, imeAction)
                    // Publishing the effect lets a later PressEnd or PressCancel finish it; with
                    // no effect stored, those events do nothing.
                    service.effectState.value = input
                } else if (event is PressEnd) {
                    (service.effectState.value as PressEffect?)?.finish()
                } else if (event is PressCancel) {
                    (service.effectState.value as PressEffect?)?.finish()
                } else {
                    // Any other interaction event is handed to the state layer along with
                    // secondary's scope.
                    service.stateLayer.handleInteraction(event, secondary as CoroutineScope)
                }
            }
            2 -> {
                val event = value as InteractionEvent
                val isDimensionsChanged = event is PressEvent
                val service = primary as IndicationNode
                if (isDimensionsChanged) {
                    // Press events that arrive before the node is ready are queued in
                    // pendingEvents rather than handled.
                    if (service.ready) {
                        service.handlePress(event as PressEvent)
                    } else {
                        service.pendingEvents.enqueue(event)
                    }
                } else {
                    // The state layer is created on the first non-press event; creating it
                    // invalidates the node before storing it, and later events reuse it.
                    val endpoint = service.stateLayer ?: StateLayer(service.bounded, service.color).also {
                        UiFunctions.invalidate(service)
                        service.stateLayer = it
                    }
                    endpoint.handleInteraction(event, secondary as CoroutineScope)
                }
            }
            3 -> {
                val signal = value as Signal
                val target = secondary as SignalTarget
                val handler = primary as SignalHandler
                handler.deliver(target, signal)
            }
            4 -> {
                // Stops the upstream flow at the first value the predicate rejects.
                if (!((primary as SuspendPredicate).invoke(value) as Boolean)) {
                    // Accepted values pass on to the downstream collector in secondary; the first
                    // rejected value is not forwarded.
                    throw FlowAbort(this)
                }
                (secondary as FlowCollector<Any?>).emit(value)
            }
            5 -> {
                // Keeps the first value the predicate accepts and stops the upstream flow.
                if (!((primary as suspend (Any?) -> Any?).invoke(value) as Boolean)) {
                    // A rejected value is skipped and collection continues with the next one.
                    return
                }
                (secondary as Ref.ObjectRef<Any?>).element = value
                // The value is stored before aborting; if no value is ever accepted, element keeps
                // whatever it held before.
                throw FlowAbort(this)
            }
            6 -> {
                val state = value as TunnelState2
                val service = primary as PriravexVpnService
                // Blocking applies only when a controller exists and is active, and either it
                // keeps blocking or the server config asks to block traffic; a null controller
                // gives false.
                val matches = service.controller?.let {
                    it.isActive() && (service.controller?.keepBlocking == true || (secondary as ServerConfig).blockTraffic)
                } ?: false

                val bVar = when (state) {
                    is Connected -> TunnelNotice.CONNECTED
                    // Connecting is matched by equality rather than by type, unlike the other
                    // states.
                    Connecting -> TunnelNotice.CONNECTING
                    is TunnelFailure -> if (matches) TunnelNotice.BLOCKED else TunnelNotice.SHUTDOWN
                    else -> TunnelNotice.UNCHANGED
                }

                // Branch numbers follow TunnelNotice's declaration order.
                when (bVar.ordinal) {
                    0 -> {
                        // Uses the server's display name in the text, or a name-free string when
                        // the name is blank or whitespace only.
                        val b = (secondary as ServerConfig).displayName
                        val title = service.notificationBuilder()
                        title.contentText = NotificationBuilder.limitLength(
                            if (b.isBlank()) service.getString(2131558735)
                            else service.getString(2131558734, b)
                        )
                        service.showNotification(title.build())
                    }
                    1 -> service.showNotification(service.defaultNotification())
                    2 -> {
                        val message = service.notificationBuilder()
                        message.contentText = NotificationBuilder.limitLength(service.getString(2131558733))
                        service.showNotification(message.build())
                    }
                    3 -> {
                        (service as Service).stopForeground(1)
                        service.stopSelf()
                    }
                    // This notice leaves the current notification unchanged.
                    4 -> {}
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            else -> {
                // Remaining kinds record each PressStart and drop the start that a PressEnd or
                // PressCancel refers to.
                val event = value as InteractionEvent
                val isDimensionsChanged = event is PressStart
                val activeKeys = primary as ArrayList<Any?>
                if (isDimensionsChanged) {
                    activeKeys.add(event)
                } else if (event is PressEnd) {
                    // Removal matches the stored start by equality; removing a start that was
                    // never added does nothing.
                    activeKeys.remove(event.press)
                } else if (event is PressCancel) {
                    activeKeys.remove(event.press)
                }
                val nonEmpty = !activeKeys.isEmpty()
                val snapshot = secondary as MutableCell<Boolean>
                // Example: start A, start B, end A leaves [B] and true; cancel B leaves an empty
                // list and false.
                snapshot.value = nonEmpty
            }
        }
    }
}
