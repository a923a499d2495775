package app.updater;

import java.io.IOException;

/** An HTTP response refused for its status code. */
public final class HttpStatusException extends IOException {

    public final int statusCode;

    public HttpStatusException(int statusCode) {
        // The message is the status alone, for example "HTTP 404".
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
    }
}
