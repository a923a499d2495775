package com.priravex.vpn.core;

import M2.c_2;

import android.content.pm.PackageManager;

/** Package-name callback backed by the package manager, selected by kind. */
public final class PackageLookup implements c_2 {
    public final int kind;
    public final PackageManager manager;

    public PackageLookup(PackageManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final Object invoke(Object value) {
        // Both kinds take a package name string and send it to different installed-package checks,
        // so kind alone picks the check.
        switch (kind) {
            case 0: return CoreFactoryKt$createCore$2.isInstalled(manager, (String) value);
            default: return InstalledPackages.checkInstalled(manager, (String) value);
        }
    }
}
