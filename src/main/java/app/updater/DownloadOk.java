/*
 * Successful download outcome: a value object holding the downloaded file, the URL it came from
 * and the list of attempts, with equality, hashing and text built from all three fields.
 */
package app.updater;

import java.io.File;
import java.util.ArrayList;

public final class DownloadOk implements DownloadResult {

    public final File file;
    public final String url;
    public final ArrayList attempts;

    public DownloadOk(File file, String url, ArrayList attempts) {
        this.file = file;
        this.url = url;
        this.attempts = attempts;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DownloadOk)) {
            return false;
        }
        DownloadOk downloadOk = (DownloadOk) obj;
        return this.file.equals(downloadOk.file) && this.url.equals(downloadOk.url) && this.attempts.equals(downloadOk.attempts);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Same as hashing file, url and attempts in that order with factor 31, giving file*961 +
        // url*31 + attempts with no seed term.
        return this.attempts.hashCode() + (this.file.hashCode() * 31 + this.url.hashCode()) * 31;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Ok(file=" + this.file + ", url=" + this.url + ", attempts=" + this.attempts + ")";
    }
}
