/*
 * Defers either an outline button label or a status pill until invoked with a first argument cast
 * to M.m_2 and an Integer that is passed on as the changed value. The constructor chosen fixes
 * kind, and the shared state field holds an a_2 for kind 0 or a ConnectStatus for kind 1.
 */
package com.priravex.vpn.core.ui.components;

import M2.a_2;
import M2.e_2;

import Y.o_2;

import com.priravex.vpn.core.ui.model.ConnectStatus;

/** Recompose callback for a button label or status pill, selected by kind. */
public final class StatusContent implements e_2 {
    public final int kind;
    /**
     * Typed Object because it holds a different type per kind; invoke casts it back, so it must
     * match kind.
     */
    public final Object state;
    public final String label;
    public final o_2 modifier;
    public final int changedBits;
    public final int extraBits;

    public StatusContent(ConnectStatus state, String label, o_2 modifier, int changedBits, int extraBits) {
        this.kind = 1;
        this.state = state;
        this.label = label;
        this.modifier = modifier;
        this.changedBits = changedBits;
        this.extraBits = extraBits;
    }

    public StatusContent(String label, a_2 state, o_2 modifier, int changedBits, int extraBits) {
        this.kind = 0;
        this.label = label;
        this.state = state;
        this.modifier = modifier;
        this.changedBits = changedBits;
        this.extraBits = extraBits;
    }

    @Override
    public final Object invoke(Object o1, Object o2) {
        switch (kind) {
            case 0: {
                M.m_2 composer = (M.m_2) o1;
                int changed = ((Integer) o2).intValue();
                return BrutalButtonKt.outlineLabelButtonLambda(label, (a_2) state, modifier, changedBits, extraBits, composer, changed);
            }
            // Every kind other than 0 lands here and casts state to ConnectStatus.
            default: {
                M.m_2 composer = (M.m_2) o1;
                int changed = ((Integer) o2).intValue();
                return StatusPillKt.statusPillContent((ConnectStatus) state, label, modifier, changedBits, extraBits, composer, changed);
            }
        }
    }
}
