package com.priravex.vpn.core;

import M2.c_2;

/**
 * Key-value settings access; reads return boxed values and all writes go through edit.
 */
public interface SettingsStorage {
    Integer getInt(String key);
    String getString(String key);
    Boolean getBoolean(String key);
    void edit(c_2 block);

    interface Editor {
        void putInt(String key, int value);
        void putString(String key, String value);
        void putBoolean(String key, boolean value);
    }
}
