/*
 * Holds the arguments of a confirm dialog so it can be invoked later with two arguments, the first
 * cast to M.m_2 and the second an Integer. Which dialog function it forwards to depends on kind,
 * and the constructor used fixes kind: the two constructors take the same values and differ only
 * in where dismissLabel sits among the parameters.
 */
package com.priravex.vpn.core.ui.components;

import M2.a_2;
import M2.e_2;

import app.vpn.ui.AppWidgets;

import z2.x_2;

/** Recompose callback for a dialog, selected by kind. */
public final class DialogContent implements e_2 {
    public final int kind;
    public final String title;
    public final String message;
    public final String confirmLabel;
    public final a_2 onConfirm;
    public final a_2 onDismiss;
    public final String dismissLabel;
    public final boolean dismissable;
    public final int changedBits;
    public final int extraBits;

    /**
     * Chosen when dismissLabel comes fourth; sets kind 1, so invoke calls
     * AppWidgets.confirmDialog.
     */
    public DialogContent(String title, String message, String confirmLabel, String dismissLabel, a_2 onConfirm, a_2 onDismiss, boolean dismissable, int changedBits, int extraBits) {
        this.kind = 1;
        this.title = title;
        this.message = message;
        this.confirmLabel = confirmLabel;
        this.dismissLabel = dismissLabel;
        this.onConfirm = onConfirm;
        this.onDismiss = onDismiss;
        this.dismissable = dismissable;
        this.changedBits = changedBits;
        this.extraBits = extraBits;
    }

    /**
     * Chosen when dismissLabel comes sixth, after both a_2 arguments; sets kind 0, so invoke calls
     * BrutalDialogKt.invokeBrutalDialog.
     */
    public DialogContent(String title, String message, String confirmLabel, a_2 onConfirm, a_2 onDismiss, String dismissLabel, boolean dismissable, int changedBits, int extraBits) {
        this.kind = 0;
        this.title = title;
        this.message = message;
        this.confirmLabel = confirmLabel;
        this.onConfirm = onConfirm;
        this.onDismiss = onDismiss;
        this.dismissLabel = dismissLabel;
        this.dismissable = dismissable;
        this.changedBits = changedBits;
        this.extraBits = extraBits;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        switch (kind) {
            case 0: {
                M.m_2 composer = (M.m_2) o;
                int changed = ((Integer) o1).intValue();
                // Kind 0 passes the caller's Integer through as the changed value and returns
                // whatever the target returns.
                return BrutalDialogKt.invokeBrutalDialog(title, message, confirmLabel, onConfirm, onDismiss, dismissLabel, dismissable, changedBits, extraBits, composer, changed);
            }
            default: {
                M.m_2 composer = (M.m_2) o;
                // Kind 1 ignores the Integer's value, though unboxing still throws on null; its
                // changed value comes from M.d_2.S applied to changedBits with bit 0 set, so 4
                // becomes 5 before that call.
                int changed = M.d_2.S(changedBits | 1);
                ((Integer) o1).intValue();
                boolean dismissable = this.dismissable;
                int extraBits = this.extraBits;
                String title = this.title;
                String message = this.message;
                String confirmLabel = this.confirmLabel;
                String dismissLabel = this.dismissLabel;
                a_2 confirmCallback = onConfirm;
                a_2 dismissCallback = onDismiss;
                AppWidgets.confirmDialog(title, message, confirmLabel, confirmCallback, dismissCallback, dismissLabel, dismissable, composer, changed, extraBits);
                return x_2.a;
            }
        }
    }
}
