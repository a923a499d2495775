package activityresult;

import common.DialerController;
import support.DeleteIconCache;

/**
 * Plain holder of two values with no equals override, so comparison is by identity.
 */
public final class ResultPair {
    public final DialerController first;
    public final DeleteIconCache second;

    public ResultPair(DialerController dialerController, DeleteIconCache deleteIconCache) {
        this.first = dialerController;
        this.second = deleteIconCache;
    }
}
