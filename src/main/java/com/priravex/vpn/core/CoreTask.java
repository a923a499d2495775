/*
 * Wraps four operations as one-argument Kotlin functions: the captured target is cast per kind,
 * the call argument becomes the operand, and Unit is returned where the operation itself returns
 * nothing.
 */
package com.priravex.vpn.core;

import kotlin.jvm.functions.Function1;

/** Single-argument callback over a captured target, selected by kind. */
public final class CoreTask implements Function1 {
    public final int kind;
    public final Object target;

    public CoreTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0: ((RealRepository) target).updateSettings((Function1) value); return kotlin.Unit.INSTANCE;
            case 1: return BypassPickCleanup.pruneMissingSettings((BypassPickCleanup) target, (AppSettings) value);
            case 2: ((PriravexRepository) target).updateSettings((Function1) value); return kotlin.Unit.INSTANCE;
            // Here the roles flip: the target is the settings being written and the argument is
            // the editor, so this kind has the block shape SettingsStorage.edit takes.
            default: SettingsCodec.writeSettings((AppSettings) target, (SettingsStorage.Editor) value); return kotlin.Unit.INSTANCE;
        }
    }
}
