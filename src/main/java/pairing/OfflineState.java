/*
 * Connection problem value for the offline case, carrying a single retrying flag. Equality, hash
 * and text depend only on that flag, so two instances with the same flag compare equal.
 */
package pairing;

import app.vpn.ui.pairing.ConnectionProblemState;

public final class OfflineState implements ConnectionProblemState {
    public final boolean retrying;

    public OfflineState(boolean retrying) {
        this.retrying = retrying;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OfflineState)) {
            return false;
        }
        OfflineState that = (OfflineState) obj;
        return retrying == that.retrying;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, consistent with equals.
        return Boolean.hashCode(retrying);
    }

    @Override
    public String toString() {
        return "Offline(retrying=" + retrying + ")";
    }
}
