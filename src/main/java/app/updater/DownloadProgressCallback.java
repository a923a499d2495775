/*
 * Progress callback for an update download. As a two-argument function it takes the bytes read and
 * the total, both as boxed Longs, and publishes each pair as a new Downloading state on the
 * owner's state.
 */
package app.updater;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DownloadProgressCallback implements Function2 {
    public final UpdateChecker owner;
    /**
     * release and forced are fixed at construction, so every state this callback publishes names
     * the same release.
     */
    public final FlavorRelease release;
    public final boolean forced;

    public DownloadProgressCallback(UpdateChecker updateChecker, FlavorRelease flavorRelease, boolean forced) {
        this.owner = updateChecker;
        this.release = flavorRelease;
        this.forced = forced;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Both arguments are unboxed, so a null progress value throws here.
        long downloadedBytes = (Long) obj;
        long totalBytes = (Long) obj2;
        // Every progress call publishes a fresh Downloading snapshot carrying the same release and
        // forced flag.
        this.owner.state.setValue(new Downloading(this.release, this.forced, downloadedBytes, totalBytes));
        return Unit.INSTANCE;
    }
}
