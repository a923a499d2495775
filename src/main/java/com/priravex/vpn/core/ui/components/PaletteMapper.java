package com.priravex.vpn.core.ui.components;

import androidx.compose.ui.graphics.drawscope.DrawScope;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.priravex.vpn.core.ui.theme.PriravexPalette;

/** Draw callback using the palette, selected by kind. */
public final class PaletteMapper implements Function1 {
    public final int kind;
    public final PriravexPalette palette;

    public PaletteMapper(PriravexPalette palette, int kind) {
        this.kind = kind;
        this.palette = palette;
    }

    @Override
    public final Object invoke(Object value) {
        // Every kind casts the argument to DrawScope and draws with the captured palette. Kind 2 and
        // above draw the dash ring.
        switch (kind) {
            case 0: BrutalButtonKt.drawButtonShadow((DrawScope) value, palette); return Unit.INSTANCE;
            case 1: BrutalButtonKt.drawIconButtonShadow((DrawScope) value, palette); return Unit.INSTANCE;
            default: ConnectOrbKt.drawDashRing((DrawScope) value, palette); return Unit.INSTANCE;
        }
    }
}
