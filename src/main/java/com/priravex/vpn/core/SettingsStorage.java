/*
 * Key-value settings store with typed reads by key; writes go through edit, whose block receives
 * an Editor for putInt, putString and putBoolean calls.
 */
package com.priravex.vpn.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface SettingsStorage {
    Integer getInt(String key);
    String getString(String key);
    Boolean getBoolean(String key);
    void edit(Function1<? super Editor, Unit> block);

    interface Editor {
        void putInt(String key, int value);
        void putString(String key, String value);
        void putBoolean(String key, boolean value);
    }
}
