/*
 * Stores the arguments for either a server row or a bypass list item and renders it later when
 * invoked with a first argument cast to M.m_2 and an Integer. The two constructors set kind 0 and
 * kind 1 and share fields, so value, modifier, selected and enabled hold different things per
 * kind, and invoke casts them back to match.
 */
package com.priravex.vpn.core.ui.components;

import M2.a_2;
import M2.e_2;

import Y.o_2;

import d0.p_2;

import app.vpn.ui.BypassSettingsScreen;

import z2.x_2;

/** Recompose callback for a server row or bypass item, selected by kind. */
public final class ServerRowContent implements e_2 {
    public final int kind;
    public final String name;
    public final String address;
    public final boolean selected;
    public final a_2 onClick;
    public final Object value;
    public final Object modifier;
    public final boolean enabled;
    public final int changedBits;
    public final int extraBits;

    /**
     * Kind 0: value holds the latency Integer, enabled holds testing, and modifier holds an o_2.
     */
    public ServerRowContent(String name, String address, boolean selected, Integer latency, boolean testing, a_2 onClick, o_2 modifier, int changedBits, int extraBits) {
        this.kind = 0;
        this.name = name;
        this.address = address;
        this.selected = selected;
        this.value = latency;
        this.enabled = testing;
        this.onClick = onClick;
        this.modifier = modifier;
        this.changedBits = changedBits;
        this.extraBits = extraBits;
    }

    /**
     * Kind 1: selected holds enabled, value holds onDelete as a p_2, modifier holds the
     * includeCount string, and enabled holds excludeCount.
     */
    public ServerRowContent(String name, String address, boolean enabled, a_2 onClick, p_2 onDelete, String includeCount, boolean excludeCount, int changedBits, int extraBits) {
        this.kind = 1;
        this.name = name;
        this.address = address;
        this.selected = enabled;
        this.onClick = onClick;
        this.value = onDelete;
        this.modifier = includeCount;
        this.enabled = excludeCount;
        this.changedBits = changedBits;
        this.extraBits = extraBits;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        int kind = this.kind;
        M.m_2 composer = (M.m_2) o;
        Integer integer = (Integer) o1;
        switch (kind) {
            case 0: {
                // The caller's Integer is passed through unchanged as the changed value.
                int changed = integer.intValue();
                int changedBits = this.changedBits;
                int extraBits = this.extraBits;
                return ServerRowKt.serverRowContent(this.name, this.address, this.selected, (Integer) this.value, this.enabled, this.onClick, (o_2) this.modifier, changedBits, extraBits, composer, changed);
            }
            default: {
                // Here the caller's Integer is unboxed but its value is unused; the changed value
                // is derived from changedBits with bit 0 set.
                int changed = M.d_2.S(this.changedBits | 1);
                integer.intValue();
                boolean enabled = this.enabled;
                int extraBits = this.extraBits;
                String name = this.name;
                String address = this.address;
                boolean selected = this.selected;
                a_2 clickCallback = this.onClick;
                p_2 deleteValue = (p_2) this.value;
                // label is the includeCount string given to the kind 1 constructor and goes to
                // BypassItem right after deleteValue.
                String label = (String) this.modifier;
                BypassSettingsScreen.BypassItem(name, address, selected, clickCallback, deleteValue, label, enabled, composer, changed, extraBits);
                return x_2.a;
            }
        }
    }
}
