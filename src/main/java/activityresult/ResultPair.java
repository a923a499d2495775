/*
 * Holds an activity result callback and its contract in final fields: first is the callback and
 * second the contract, matching the constructor's argument order.
 */
package activityresult;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;

public final class ResultPair {
    public final ActivityResultCallback first;
    public final ActivityResultContract second;

    public ResultPair(ActivityResultCallback callback, ActivityResultContract contract) {
        this.first = callback;
        this.second = contract;
    }
}
