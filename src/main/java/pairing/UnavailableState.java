/*
 * Connection problem value for the unavailable case, carrying one retrying flag. equals, hashCode
 * and toString use only that flag, so instances with the same flag are interchangeable as map
 * keys.
 */
package pairing;

import app.vpn.ui.pairing.ConnectionProblemState;

public final class UnavailableState implements ConnectionProblemState {
    public final boolean retrying;

    public UnavailableState(boolean retrying) {
        this.retrying = retrying;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UnavailableState)) {
            return false;
        }
        UnavailableState that = (UnavailableState) obj;
        return retrying == that.retrying;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode yields 1231 for true and 1237 for false, consistent with equals.
        return Boolean.hashCode(retrying);
    }

    @Override
    public String toString() {
        return "Unavailable(retrying=" + retrying + ")";
    }
}
