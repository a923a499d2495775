/*
 * Adapts three query-based operations to a one-argument Kotlin function, picking one by the
 * captured kind.
 */
package com.priravex.vpn.core;

import kotlin.jvm.functions.Function1;

/** Single-argument callback that dispatches on kind. */
public final class AppFilter implements Function1 {
    public final int kind;
    public final String query;

    public AppFilter(String query, int kind) {
        this.kind = kind;
        this.query = query;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0: return AppListFilter.isNotPackage(query, (InstalledApp) value);
            case 1: return AppListFilter.matchesQuery(query, (InstalledApp) value);
            // Every kind other than 0 and 1 lands here and casts the argument to AppSettings, so
            // passing an InstalledApp throws ClassCastException.
            default: return BypassPickCleanup.removePackageSettings(query, (AppSettings) value);
        }
    }
}
