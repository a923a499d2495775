package com.priravex.vpn.core.ui.components;

import M2.c_2;

import com.priravex.vpn.core.ui.theme.PriravexPalette;

/** Draw callback using the palette, selected by kind. */
public final class PaletteMapper implements c_2 {
    public final int kind;
    public final PriravexPalette palette;

    public PaletteMapper(PriravexPalette palette, int kind) {
        this.kind = kind;
        this.palette = palette;
    }

    @Override
    public final Object invoke(Object value) {
        // Every kind casts the argument to h0.d_2 and draws with the captured palette. Kind 2 and
        // above draw the dash ring.
        switch (kind) {
            case 0: return BrutalButtonKt.drawButtonShadow(palette, (h0.d_2) value);
            case 1: return BrutalButtonKt.drawIconButtonShadow(palette, (h0.d_2) value);
            default: return ConnectOrbKt.drawDashRing(palette, (h0.d_2) value);
        }
    }
}
