package com.priravex.vpn.core.ui.components;

import G2.a_2;

import common.ResourcesKt;

public enum BrutalVariant {
    Primary,
    Destructive,
    Surface,
    Outline;

    /**
     * Built once from values(), so getEntries always returns this same shared instance.
     */
    private static final a_2 $ENTRIES = ResourcesKt.enumEntries(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
