/*
 * Captures a value, a flag and changedBits so one of three row contents can be rendered later,
 * picked by kind; invoke casts the first argument to M.m_2 and the stored value to the type that
 * kind needs.
 */
package com.priravex.vpn.core.ui.components;

import M2.e_2;

import common.ResourcesKt;

import app.vpn.ui.ImportScreens;
import app.vpn.ui.ImportViewModel;

import z2.x_2;

/** Recompose callback for row-like content, selected by kind. */
public final class RowContent implements e_2 {
    public final int kind;
    public final Object value;
    public final boolean flag;
    public final int changedBits;

    public RowContent(Object value, boolean flag, int changedBits, int kind) {
        this.kind = kind;
        this.value = value;
        this.flag = flag;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        int kind = this.kind;
        M.m_2 composer = (M.m_2) o;
        Integer integer = (Integer) o1;
        switch (kind) {
            case 0: {
                // Kind 0 casts value to Integer and forwards the caller's Integer as the changed
                // value, returning the target's result.
                int changed = integer.intValue();
                boolean connected = this.flag;
                int changedBits = this.changedBits;
                return ServerRowKt.latencyBadgeContent((Integer) this.value, connected, changedBits, composer, changed);
            }
            case 1: {
                // Kinds 1 and 2 ignore the caller's Integer and derive the changed value from
                // changedBits with bit 0 set; value must be a String for kind 1 and an
                // ImportViewModel for kind 2.
                int changed = M.d_2.S(this.changedBits | 1);
                integer.intValue();
                ResourcesKt.statusRow((String) this.value, this.flag, composer, changed);
                return x_2.a;
            }
            default: {
                int changed = M.d_2.S(this.changedBits | 1);
                integer.intValue();
                ImportScreens.ImportFlowContent((ImportViewModel) this.value, this.flag, composer, changed);
                return x_2.a;
            }
        }
    }
}
