/*
 * Enumerates four variants, Primary, Destructive, Surface and Outline; getEntries returns a list
 * built once from values() when the class initializes.
 */
package com.priravex.vpn.core.ui.components;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum BrutalVariant {
    Primary,
    Destructive,
    Surface,
    Outline;

    private static final EnumEntries<BrutalVariant> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<BrutalVariant> getEntries() {
        return $ENTRIES;
    }
}
