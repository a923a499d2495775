/*
 * Implements a no-argument callable whose body is picked by the integer kind given at
 * construction, so that one class serves many different bound calls. invoke switches on kind and
 * casts the stored receiver to the type that branch needs; a receiver of any other type fails with
 * ClassCastException at that cast. The branches read a bundled JSON resource, run one long pass
 * over three queued node sets of a focus manager in a fixed order, map a pairing poller's state to
 * a snapshot, confirm or dismiss an import, and handle view focus and content capture. Kinds 0, 5
 * and 11 return a computed value, the else branch returns whatever w() returns, and the other
 * kinds return Unit.
 */
package app.config

import android.os.Build
import android.view.View
import android.view.contentcapture.ContentCaptureSession
import app.vpn.ui.ImportViewModel
import com.priravex.vpn.core.ImportCheck
import kotlinx.coroutines.launch
import pairing.LoginPoller
import pairing.PairedSnapshot
import pairing.PairedState
import pairing.PairingCodeSnapshot
import pairing.WaitingState

/**
 * Reference to a no-argument member bound to [receiver]; [kind] selects which member is called.
 */
class BoundReference(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val kind: Int,
) : kotlin.jvm.internal.h_2(arity, flags, owner, receiver, name, signature), () -> Any? {

    /**
     * Any kind outside 0 to 12, negative ones included, falls through to the else branch, which
     * casts the receiver to y0.s_2 and calls w().
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            // Kind 0 ignores the receiver and loads the resource through SmartRouting's class
            // loader, so the leading slash resolves from the classpath root; a null stream means
            // the file is not packaged, and that is reported as IllegalStateException.
            val stream = SmartRouting::class.java.getResourceAsStream("/smart-routing-snapshot.json")
                ?: throw IllegalStateException("Missing bundled resource /smart-routing-snapshot.json")
            // use closes the stream even when reading throws, and the whole resource is read into
            // memory and decoded as UTF-8 before it is returned.
            stream.use { String(it.readBytes(), Charsets.UTF_8) }
        }
        // Kinds 1 and 2 run identical bodies, both calling e() on the receiver.
        1 -> {
            (receiver as b.x_2).e()
            Unit
        }
        2 -> {
            (receiver as b.x_2).e()
            Unit
        }
        3 -> {
            // Flushes the focus nodes queued for invalidation: properties, then events, then targets.
            val manager = receiver as d0.e_2
            // The pass runs in three phases whose order matters: the properties phase fills
            // targetNodes, the event phase checks its targets against targetNodes and fills
            // activeTargets, and the target phase reads activeTargets.
            val propertiesNodes = manager.e
            val propertiesElements = propertiesNodes.b
            val propertiesMetadata = propertiesNodes.a
            // Groups are numbered from 0 to metadata.size - 2, so a metadata array of size 3 gives
            // groups 0 and 1, and an array shorter than 2 skips the phase.
            val propertiesLastGroup = propertiesMetadata.size - 2
            val targetNodes = manager.c
            if (propertiesLastGroup >= 0) {
                var group = 0
                while (true) {
                    var slots = propertiesMetadata[group]
                    // At least one slot of this group holds an element.
                    if ((slots.inv() shl 7) and slots and -9187201950435737472L != -9187201950435737472L) {
                        // The last group is scanned for 7 slots and every other group for 8; with
                        // lastGroup 1 and group 0, (0 - 1).inv() is 0 and shifts to 0, giving 8,
                        // while group 1 gives 0.inv() = -1, which shifts to 1, giving 7.
                        val slotCount = 8 - ((group - propertiesLastGroup).inv() ushr 31)
                        for (slot in 0 until slotCount) {
                            // A slot counts as filled only when the high bit of its lowest
                            // metadata byte is clear, and each pass shifts the next slot's byte
                            // into the low position.
                            if ((slots and 0xffL) < 128L) {
                                // Slot s of group g sits at element index g * 8 + s, so group 2,
                                // slot 3 reads element 19.
                                val propertiesNode = propertiesElements[(group shl 3) + slot] as Y.n_2
                                val self = propertiesNode.e
                                // Nodes whose e.q is false are passed over entirely, so detached
                                // nodes add nothing to targetNodes.
                                if (self.q) {
                                    var stack: O.d_2? = null
                                    var node: Y.n_2? = self
                                    while (node != null) {
                                        // This first walk starts at the node itself: each d0.t_2
                                        // met is queued in targetNodes, and an x0.k_2 carrying
                                        // flag 0x400 in g is opened up to its delegates.
                                        if (node is d0.t_2) {
                                            targetNodes.a(node)
                                        } else if ((node.g and 0x400) != 0 && node is x0.k_2) {
                                            var delegate = node.s_3
                                            var count = 0
                                            while (delegate != null) {
                                                if ((delegate.g and 0x400) != 0) {
                                                    // With exactly one matching delegate the walk moves
                                                    // straight to it without using the stack; from a
                                                    // second match on, the current node and every
                                                    // further match are pushed so that none is lost.
                                                    if (++count == 1) {
                                                        node = delegate
                                                    } else {
                                                        if (stack == null) {
                                                            stack = O.d_2(arrayOfNulls<Y.n_2>(16))
                                                        }
                                                        if (node != null) {
                                                            stack.b(node)
                                                            node = null
                                                        }
                                                        stack.b(delegate)
                                                    }
                                                }
                                                delegate = delegate.j
                                            }
                                            // continue restarts the while loop with node already
                                            // set to the single delegate, which skips the M1.v_2.i
                                            // call below.
                                            if (count == 1) {
                                                continue
                                            }
                                        }
                                        // Any other node ends its turn here, and the next one
                                        // comes from M1.v_2.i(stack); the walk stops once that
                                        // returns null.
                                        node = M1.v_2.i(stack)
                                    }
                                    // The child pass demands an attached root and throws
                                    // otherwise, even though the self walk above already checked
                                    // the same flag.
                                    val root = propertiesNode.e
                                    if (!root.q) {
                                        throw IllegalStateException("visitChildren called on an unattached node")
                                    }
                                    val branches = O.d_2(arrayOfNulls<Y.n_2>(16))
                                    val child = root.j
                                    // Without a first child in j, M1.v_2.f is given the root to
                                    // fill branches; with a child, that child is pushed directly.
                                    if (child == null) {
                                        M1.v_2.f(branches, root)
                                    } else {
                                        branches.b(child)
                                    }
                                    while (branches.m()) {
                                        // Entries are taken from index g - 1, so the most recently
                                        // added branch is handled first, depth-first.
                                        val top = branches.o(branches.g - 1) as Y.n_2
                                        // A branch lacking bit 0x400 in h gets no visit of its own
                                        // and only feeds M1.v_2.f, which adds its entries to
                                        // branches.
                                        if ((top.h and 0x400) == 0) {
                                            M1.v_2.f(branches, top)
                                            continue
                                        }
                                        var branch: Y.n_2? = top
                                        while (branch != null) {
                                            // Along the sibling chain linked through j, only the
                                            // first node with flag 0x400 in g is walked, using the
                                            // same delegate expansion as above, and the break then
                                            // leaves the chain.
                                            if ((branch.g and 0x400) != 0) {
                                                var childStack: O.d_2? = null
                                                var childNode: Y.n_2? = branch
                                                while (childNode != null) {
                                                    if (childNode is d0.t_2) {
                                                        targetNodes.a(childNode)
                                                    } else if ((childNode.g and 0x400) != 0 && childNode is x0.k_2) {
                                                        var delegate = childNode.s_3
                                                        var count = 0
                                                        while (delegate != null) {
                                                            if ((delegate.g and 0x400) != 0) {
                                                                if (++count == 1) {
                                                                    childNode = delegate
                                                                } else {
                                                                    if (childStack == null) {
                                                                        childStack = O.d_2(arrayOfNulls<Y.n_2>(16))
                                                                    }
                                                                    if (childNode != null) {
                                                                        childStack.b(childNode)
                                                                        childNode = null
                                                                    }
                                                                    childStack.b(delegate)
                                                                }
                                                            }
                                                            delegate = delegate.j
                                                        }
                                                        if (count == 1) {
                                                            continue
                                                        }
                                                    }
                                                    childNode = M1.v_2.i(childStack)
                                                }
                                                break
                                            }
                                            branch = branch.j
                                        }
                                    }
                                }
                            }
                            // A signed shift is enough here because only the low byte is tested on
                            // each step.
                            slots = slots shr 8
                        }
                        // A group scanned with fewer than 8 slots can only be the last group, so
                        // the scan ends there.
                        if (slotCount != 8) {
                            break
                        }
                    }
                    if (group == propertiesLastGroup) {
                        break
                    }
                    group++
                }
            }
            // propertiesNodes.b() runs only after the whole set has been walked, so no element is
            // dropped partway through the phase.
            propertiesNodes.b()
            val eventNodes = manager.d
            val eventElements = eventNodes.b
            val eventMetadata = eventNodes.a
            val eventLastGroup = eventMetadata.size - 2
            // activeTargets collects each target that is still queued in targetNodes while an
            // event node is processed, so the target phase can tell that they need a follow-up
            // call.
            val activeTargets = manager.f
            if (eventLastGroup >= 0) {
                var group = 0
                while (true) {
                    var slots = eventMetadata[group]
                    // At least one slot of this group holds an element.
                    if ((slots.inv() shl 7) and slots and -9187201950435737472L != -9187201950435737472L) {
                        val slotCount = 8 - ((group - eventLastGroup).inv() ushr 31)
                        for (slot in 0 until slotCount) {
                            if ((slots and 0xffL) < 128L) {
                                val eventNode = eventElements[(group shl 3) + slot] as d0.c_2
                                val modifierNode = eventNode as Y.n_2
                                val self = modifierNode.e
                                val inactive = d0.s_2.Inactive
                                // A detached event node is set straight to Inactive without any
                                // walk.
                                if (!self.q) {
                                    eventNode.A(inactive)
                                } else {
                                    // While walking, target remembers the last target seen,
                                    // multipleTargets becomes true once a second one turns up, and
                                    // updateState becomes false once any target seen is still
                                    // queued.
                                    var multipleTargets = false
                                    var updateState = true
                                    var target: d0.t_2? = null
                                    var stack: O.d_2? = null
                                    var node: Y.n_2? = self
                                    while (node != null) {
                                        if (node is d0.t_2) {
                                            // A second target found in the self walk or in the
                                            // child walk sets multipleTargets, since target
                                            // already holds the first.
                                            if (target != null) {
                                                multipleTargets = true
                                            }
                                            // A queued target defers the state: its node goes into
                                            // activeTargets, and the event node is left unchanged
                                            // in this phase.
                                            if (targetNodes.c(node)) {
                                                activeTargets.a(node)
                                                updateState = false
                                            }
                                            target = node
                                        } else if ((node.g and 0x400) != 0 && node is x0.k_2) {
                                            var delegate = node.s_3
                                            var count = 0
                                            while (delegate != null) {
                                                if ((delegate.g and 0x400) != 0) {
                                                    if (++count == 1) {
                                                        node = delegate
                                                    } else {
                                                        if (stack == null) {
                                                            stack = O.d_2(arrayOfNulls<Y.n_2>(16))
                                                        }
                                                        if (node != null) {
                                                            stack.b(node)
                                                            node = null
                                                        }
                                                        stack.b(delegate)
                                                    }
                                                }
                                                delegate = delegate.j
                                            }
                                            if (count == 1) {
                                                continue
                                            }
                                        }
                                        // The next node of the self walk comes from M1.v_2.i, as
                                        // in the properties phase.
                                        node = M1.v_2.i(stack)
                                    }
                                    val root = modifierNode.e
                                    if (!root.q) {
                                        throw IllegalStateException("visitChildren called on an unattached node")
                                    }
                                    val branches = O.d_2(arrayOfNulls<Y.n_2>(16))
                                    val child = root.j
                                    if (child == null) {
                                        M1.v_2.f(branches, root)
                                    } else {
                                        branches.b(child)
                                    }
                                    while (branches.m()) {
                                        val top = branches.o(branches.g - 1) as Y.n_2
                                        if ((top.h and 0x400) == 0) {
                                            M1.v_2.f(branches, top)
                                        } else {
                                            var branch: Y.n_2? = top
                                            while (branch != null) {
                                                if ((branch.g and 0x400) != 0) {
                                                    var childStack: O.d_2? = null
                                                    var childNode: Y.n_2? = branch
                                                    while (childNode != null) {
                                                        if (childNode is d0.t_2) {
                                                            if (target != null) {
                                                                multipleTargets = true
                                                            }
                                                            if (targetNodes.c(childNode)) {
                                                                activeTargets.a(childNode)
                                                                updateState = false
                                                            }
                                                            target = childNode
                                                        } else if ((childNode.g and 0x400) != 0
                                                            && childNode is x0.k_2
                                                        ) {
                                                            var delegate = childNode.s_3
                                                            var count = 0
                                                            while (delegate != null) {
                                                                if ((delegate.g and 0x400) != 0) {
                                                                    if (++count == 1) {
                                                                        childNode = delegate
                                                                    } else {
                                                                        if (childStack == null) {
                                                                            childStack = O.d_2(arrayOfNulls<Y.n_2>(16))
                                                                        }
                                                                        if (childNode != null) {
                                                                            childStack.b(childNode)
                                                                            childNode = null
                                                                        }
                                                                        childStack.b(delegate)
                                                                    }
                                                                }
                                                                delegate = delegate.j
                                                            }
                                                            if (count == 1) {
                                                                continue
                                                            }
                                                        }
                                                        childNode = M1.v_2.i(childStack)
                                                    }
                                                    break
                                                }
                                                branch = branch.j
                                            }
                                        }
                                    }
                                    // Example: no targets found gives Inactive, one target gives
                                    // that target's A0(), and two or more give the result of
                                    // d0.d_2.o for the event node.
                                    if (updateState) {
                                        eventNode.A(
                                            if (multipleTargets) {
                                                d0.d_2.o(eventNode)
                                            } else if (target != null) {
                                                target.A0()
                                            } else {
                                                inactive
                                            }
                                        )
                                    }
                                }
                            }
                            slots = slots shr 8
                        }
                        if (slotCount != 8) {
                            break
                        }
                    }
                    if (group == eventLastGroup) {
                        break
                    }
                    group++
                }
            }
            // eventNodes.b() runs after the event phase, once every event node has been read.
            eventNodes.b()
            val targetElements = targetNodes.b
            val targetMetadata = targetNodes.a
            val targetLastGroup = targetMetadata.size - 2
            // The target phase uses the same group and slot scan, this time over targetNodes as
            // filled by the properties phase.
            if (targetLastGroup >= 0) {
                var group = 0
                while (true) {
                    var slots = targetMetadata[group]
                    // At least one slot of this group holds an element.
                    if ((slots.inv() shl 7) and slots and -9187201950435737472L != -9187201950435737472L) {
                        val slotCount = 8 - ((group - targetLastGroup).inv() ushr 31)
                        for (slot in 0 until slotCount) {
                            if ((slots and 0xffL) < 128L) {
                                val target = targetElements[(group shl 3) + slot] as d0.t_2
                                if (target.q) {
                                    // A0() is read before and after D0() so a change in state can
                                    // be detected; detached targets are skipped.
                                    val previousState = target.A0()
                                    target.D0()
                                    // d0.d_2.A is called when the state changed or when an event
                                    // node marked this target in activeTargets, so a queued target
                                    // reaches that call even if its own state stayed the same.
                                    if (previousState != target.A0() || activeTargets.c(target)) {
                                        d0.d_2.A(target)
                                    }
                                }
                            }
                            slots = slots shr 8
                        }
                        if (slotCount != 8) {
                            break
                        }
                    }
                    if (group == targetLastGroup) {
                        break
                    }
                    group++
                }
            }
            // targetNodes and activeTargets have b() called only after the target phase, which has
            // already consulted both.
            targetNodes.b()
            activeTargets.b()
            // manager.b runs after all three phases and before the checks below.
            manager.b.invoke()
            // Each set is checked with g() once manager.b has run, and any set for which g() is
            // false is reported through w3.l_2.N with a message naming its kind.
            if (!propertiesNodes.g()) {
                w3.l_2.N("Unprocessed FocusProperties nodes")
            }
            if (!eventNodes.g()) {
                w3.l_2.N("Unprocessed FocusEvent nodes")
            }
            if (!targetNodes.g()) {
                w3.l_2.N("Unprocessed FocusTarget nodes")
            }
            Unit
        }
        4 -> {
            val owner = receiver as d0.j_2
            // Kind 4 calls the owner's c callback only when f reports Inactive; any other state
            // leaves it alone.
            if (owner.f.A0() == d0.s_2.Inactive) {
                owner.c.invoke()
            }
            Unit
        }
        5 -> {
            val poller = receiver as LoginPoller
            // Kind 5 gives a PairingCodeSnapshot while waiting, a PairedSnapshot when paired, and
            // null for every other state.
            when (val state = poller.state.value) {
                is WaitingState -> PairingCodeSnapshot(state.code)
                is PairedState -> {
                    // The stored session is used only when its id matches the paired state's id,
                    // so a session left over from an earlier pairing yields null instead of a
                    // mixed snapshot.
                    val session = poller.session?.takeIf { it.id == state.id }
                    if (session != null) {
                        PairedSnapshot(session.id, session.name, session.startedAt, state.pairedAt)
                    } else {
                        null
                    }
                }
                else -> null
            }
        }
        6 -> {
            val poller = receiver as LoginPoller
            // Kind 6 hands the current code to onCode again, and does nothing unless the state is
            // WaitingState.
            val waiting = poller.state.value as? WaitingState
            if (waiting != null) {
                poller.onCode(waiting.code)
            }
            Unit
        }
        7 -> {
            val viewModel = receiver as ImportViewModel
            // Kind 7 starts an import only if a successful check is pending; otherwise the call
            // has no effect.
            val pending: ImportCheck.Ok? = viewModel.pendingCheck.value
            if (pending != null) {
                // The pending check is cleared before the launch, so a second call arriving right
                // after finds null and cannot start the same import again.
                viewModel.pendingCheck.value = null
                // importing is set to true on the calling thread before the coroutine starts, so
                // observers see the flag without waiting for importServers to begin.
                viewModel.importing.value = true
                viewModel.scope.launch { viewModel.importServers(pending) }
            }
            Unit
        }
        // Kind 8 drops the pending check without importing anything.
        8 -> {
            (receiver as ImportViewModel).pendingCheck.value = null
            Unit
        }
        // Kinds 9 and 10 both call showMessage with null.
        9 -> {
            (receiver as ImportViewModel).showMessage(null)
            Unit
        }
        10 -> {
            (receiver as ImportViewModel).showMessage(null)
            Unit
        }
        11 -> {
            val view = receiver as View
            // Kind 11 calls B0.h_2.a with the view and 1 only on SDK 30 and above, and looks for a
            // capture session only on 29 and above.
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 30) {
                B0.h_2.a(view, 1)
            }
            var captureSession: B0.e_2? = null
            if (sdk >= 29) {
                // On SDK 29 and above the session comes from B0.g_2.a and may be null, in which
                // case no wrapper is built.
                val session: ContentCaptureSession? = B0.g_2.a(view)
                if (session != null) {
                    captureSession = B0.e_2(session, view)
                }
            }
            // The result is null below SDK 29 or when no session exists, and otherwise a B0.e_2
            // built from the session and the view.
            captureSession
        }
        12 -> {
            val view = receiver as y0.s_2
            // Kind 12 clears focus only when the view itself is focused or has a focused
            // descendant, so an unfocused view is left as it is.
            if (view.isFocused || view.hasFocus()) {
                view.clearFocus()
            }
            Unit
        }
        else -> (receiver as y0.s_2).w()
    }
}
