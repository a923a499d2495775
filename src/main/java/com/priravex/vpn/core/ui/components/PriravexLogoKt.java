package com.priravex.vpn.core.ui.components;

import M.q_2;
import M.t0_2;

import M1.v_2;

import Y.l_2;
import Y.o_2;

import a.a_2;

import com.priravex.vpn.core.R;

import z2.x_2;

public final class PriravexLogoKt {
    /**
     * Shows ic_logo in a square box. Defaults bit 1 selects an empty modifier and bit 2 selects
     * size 36.
     */
    public static final void PriravexLogo_rAjV9yQ(o_2 modifier, float size, M.m_2 composer, int changed, int defaults) {
        int dirty = changed;
        q_2 compose = (q_2) composer;
        compose.S(-273019236);
        if ((defaults & 1) != 0) {
            dirty |= 6;
        } else if ((changed & 6) == 0) {
            dirty |= compose.f(modifier) ? 4 : 2;
        }
        if ((defaults & 2) != 0) {
            dirty |= 48;
        } else if ((changed & 48) == 0) {
            dirty |= compose.c(size) ? 32 : 16;
        }
        // Skip when no parameter changed and the composer allows skipping.
        if ((dirty & 19) == 18 && compose.x()) {
            compose.L();
        } else {
            o_2 modifierValue = (defaults & 1) != 0 ? l_2.a : modifier;
            float sizeValue = (defaults & 2) != 0 ? 36 : size;
            v_2.c(a_2.H(R.drawable.ic_logo, compose, 0), androidx.compose.foundation.layout.b_2.h(modifierValue, sizeValue), null, null, 0.0f, null, compose, 48, 120);
            modifier = modifierValue;
            size = sizeValue;
        }
        t0_2 scope = compose.r();
        if (scope != null) {
            o_2 scopeModifier = modifier;
            float scopeSize = size;
            // The restart lambda captures the resolved modifier and size, and the original
            // defaults mask.
            scope.d = (composer2, ignored) -> {
                PriravexLogo_rAjV9yQ(scopeModifier, scopeSize, (M.m_2) composer2, M.d_2.S(changed | 1), defaults);
                return x_2.a;
            };
        }
    }
}
