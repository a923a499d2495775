package com.priravex.vpn.core;

import M2.a_2;

/** Zero-argument callback reading from the repository, selected by kind. */
public final class RepositorySupplier implements a_2 {
    public final int kind;
    public final PriravexRepository repository;

    public RepositorySupplier(PriravexRepository repository, int kind) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public final Object invoke() {
        // Kind 0 casts the repository to RealRepository, so pairing kind 0 with another
        // PriravexRepository throws ClassCastException.
        switch (kind) {
            case 0: return CoreFactoryKt$createCore$2.currentSettings((RealRepository) repository);
            default: return InstalledPackages.currentSettings(repository);
        }
    }
}
