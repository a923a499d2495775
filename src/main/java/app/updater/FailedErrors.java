/*
 * Manifest outcome that carries only a list of errors. Equality, hash and text all derive from
 * that list, so two instances whose error lists hold equal elements in the same order are
 * interchangeable.
 */
package app.updater;

import java.util.ArrayList;

public final class FailedErrors implements UpdateManifest {

    public final ArrayList errors;

    public FailedErrors(ArrayList errors) {
        this.errors = errors;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof FailedErrors) && this.errors.equals(((FailedErrors) obj).errors);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.errors.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Failed(errors=" + this.errors + ")";
    }
}
