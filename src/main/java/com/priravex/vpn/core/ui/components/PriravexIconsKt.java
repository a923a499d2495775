package com.priravex.vpn.core.ui.components;

import J.i_2;

import M.q_2;
import M.t0_2;

import Y.l_2;
import Y.o_2;

import a.a_2;

import z2.x_2;

public final class PriravexIconsKt {
    /**
     * Draws a tinted drawable in a square box. Bits in defaults select the defaults: 4 for an
     * empty modifier, 8 for size 20 and 16 for a null description.
     */
    public static final void PriravexIcon_T3al52E(int resource, long tint, o_2 modifier, float size, String contentDescription, M.m_2 composer, int changed, int defaults) {
        int dirty = changed;
        q_2 compose = (q_2) composer;
        compose.S(-1133679930);
        if ((defaults & 1) != 0) {
            dirty |= 6;
        } else if ((changed & 6) == 0) {
            // Each parameter owns a 3-bit slot in dirty: 4 if the composer reports a change, 2 if
            // not, and 6 when the default is used.
            dirty |= compose.d(resource) ? 4 : 2;
        }
        if ((defaults & 2) != 0) {
            dirty |= 48;
        } else if ((changed & 48) == 0) {
            dirty |= compose.e(tint) ? 32 : 16;
        }
        int modifierDefault = defaults & 4;
        if (modifierDefault != 0) {
            dirty |= 384;
        } else if ((changed & 384) == 0) {
            dirty |= compose.f(modifier) ? 256 : 128;
        }
        int sizeDefault = defaults & 8;
        if (sizeDefault != 0) {
            dirty |= 3072;
        } else if ((changed & 3072) == 0) {
            dirty |= compose.c(size) ? 2048 : 1024;
        }
        int descriptionDefault = defaults & 16;
        if (descriptionDefault != 0) {
            dirty |= 24576;
        } else if ((changed & 24576) == 0) {
            dirty |= compose.f(contentDescription) ? 16384 : 8192;
        }
        // Skip when no parameter changed and the composer allows skipping.
        if ((dirty & 9363) == 9362 && compose.x()) {
            compose.L();
        } else {
            o_2 modifierValue = modifierDefault != 0 ? l_2.a : modifier;
            float sizeValue = sizeDefault != 0 ? 20 : size;
            String descriptionValue = descriptionDefault != 0 ? null : contentDescription;
            // The description slot (57344) shifts right 9 into slot 112, and the tint slot (112)
            // shifts left 6 into slot 7168, matching the callee's parameter order.
            i_2.a(a_2.H(resource, compose, dirty & 14), descriptionValue, androidx.compose.foundation.layout.b_2.h(modifierValue, sizeValue), tint, compose, dirty >> 9 & 112 | dirty << 6 & 7168);
            modifier = modifierValue;
            size = sizeValue;
            contentDescription = descriptionValue;
        }
        t0_2 scope = compose.r();
        if (scope != null) {
            o_2 scopeModifier = modifier;
            float scopeSize = size;
            String scopeDescription = contentDescription;
            scope.d = (composer2, ignored) -> {
                // The restart lambda captures the resolved values together with the original
                // defaults mask.
                PriravexIcon_T3al52E(resource, tint, scopeModifier, scopeSize, scopeDescription, (M.m_2) composer2, M.d_2.S(changed | 1), defaults);
                return x_2.a;
            };
        }
    }
}
