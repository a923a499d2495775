package com.priravex.vpn.core;

import kotlin.jvm.functions.Function1;

import android.content.pm.PackageManager;

/** Package-name callback backed by the package manager, selected by kind. */
public final class PackageLookup implements Function1 {
    public final int kind;
    public final PackageManager manager;

    public PackageLookup(PackageManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final Object invoke(Object value) {
        // Both kinds take a package name string and send it to InstalledPackages.isInstalled, as
        // the lambdas in createCore and InstalledPackages.cleanup do.
        switch (kind) {
            case 0: return InstalledPackages.isInstalled(manager, (String) value);
            default: return InstalledPackages.isInstalled(manager, (String) value);
        }
    }
}
