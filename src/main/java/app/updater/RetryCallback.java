package app.updater;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class RetryCallback implements Function2 {
    public final UpdateChecker owner;
    public final FlavorRelease result;
    public final boolean retry;

    public RetryCallback(UpdateChecker updateChecker, FlavorRelease flavorRelease, boolean retry) {
        this.owner = updateChecker;
        this.result = flavorRelease;
        this.retry = retry;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Both arguments are unboxed, so a null progress value throws here.
        long downloadedBytes = (Long) obj;
        long totalBytes = (Long) obj2;
        // Every progress call publishes a fresh Downloading snapshot carrying the same release and
        // retry flag.
        this.owner.state.setValue(new Downloading(this.result, this.retry, downloadedBytes, totalBytes));
        return Unit.INSTANCE;
    }
}
