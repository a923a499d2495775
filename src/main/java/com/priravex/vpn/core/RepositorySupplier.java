package com.priravex.vpn.core;

import kotlin.jvm.functions.Function0;

/** Zero-argument callback reading from the repository, selected by kind. */
public final class RepositorySupplier implements Function0 {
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
            case 0: return ((RealRepository) repository).getSettings().getValue();
            default: return repository.getSettings().getValue();
        }
    }
}
