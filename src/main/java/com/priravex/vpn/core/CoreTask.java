package com.priravex.vpn.core;

import M2.c_2;

/** Single-argument callback over a captured target, selected by kind. */
public final class CoreTask implements c_2 {
    public final int kind;
    public final Object target;

    public CoreTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        // Each kind fixes the runtime types of target and value to the casts below, and a mismatch
        // throws ClassCastException. Kind 3 and above write settings into the editor.
        switch (kind) {
            case 0: return CoreFactoryKt$createCore$2.updateRepositorySettings((RealRepository) target, (c_2) value);
            case 1: return BypassPickCleanup.pruneMissingSettings((BypassPickCleanup) target, (AppSettings) value);
            case 2: return InstalledPackages.updateSettings((PriravexRepository) target, (c_2) value);
            default: return SettingsCodec.writeSettings((AppSettings) target, (SettingsStorage.Editor) value);
        }
    }
}
