package com.priravex.vpn.core.ui.components;

import M.W0_2;
import M.d0_2;
import M.q_2;

import app.tunnel.VpnFlows;

public final class SystemLockdownStateKt {
    /**
     * Returns lockdownEnabledView as composable state. The Q call and p(false) must stay paired
     * around the read.
     */
    public static final W0_2 rememberSystemLockdown(M.m_2 composer, int changed) {
        q_2 compose = (q_2) composer;
        compose.Q(-1975491344);
        d0_2 lockdownState = M.d_2.u(VpnFlows.lockdownEnabledView, compose);
        compose.p(false);
        return lockdownState;
    }
}
