/*
 * State value recording when a check found nothing newer. Equality, hash and text all use only
 * that timestamp.
 */
package app.updater;

/** The last check found nothing newer. */
public final class UpToDateChecked implements UpdateState {

    public final long checkedAtMs;

    public UpToDateChecked(long checkedAtMs) {
        this.checkedAtMs = checkedAtMs;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpToDateChecked)) {
            return false;
        }
        return this.checkedAtMs == ((UpToDateChecked) obj).checkedAtMs;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        long value = this.checkedAtMs;
        // Folds the high 32 bits into the low ones, as Long.hashCode does: a value of 2^32 + 5
        // gives 5 ^ 1 = 4.
        return (int) (value ^ (value >>> 32));
    }

    @Override // java.lang.Object
    public final String toString() {
        return "UpToDate(checkedAtMs=" + this.checkedAtMs + ")";
    }
}
