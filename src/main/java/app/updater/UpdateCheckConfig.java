/*
 * Settings bundle for an update check. The installed build, candidate list, trusted sources and
 * cache directory come from the caller, while the constructor fixes both intervals, which callers
 * cannot set.
 */
package app.updater;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public final class UpdateCheckConfig {

    public final InstalledBuild installed;
    public final ArrayList<String> candidates;
    public final Set trustedSources;
    public final File cacheDir;
    public final long checkIntervalMs;
    public final long retryIntervalMs;

    public UpdateCheckConfig(InstalledBuild installed, ArrayList<String> candidates, Set trustedSources, File cacheDir) {
        this.installed = installed;
        this.candidates = candidates;
        this.trustedSources = trustedSources;
        this.cacheDir = cacheDir;
        // 24 hours and 1 hour.
        this.checkIntervalMs = 86400000L;
        this.retryIntervalMs = 3600000L;
    }
}
