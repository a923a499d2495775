/*
 * Coroutine body that POSTs one JSON body to a path under each pairing base URL in turn and
 * returns the first response it treats as final. The service's state field supplies the starting
 * index and is written back with the index of the URL that gave that response, so the next call
 * starts there. HttpPairingService.parse turns each OkHttp response into a PairingHttpResponse,
 * and the response is closed whether parsing succeeds or throws.
 */
package pairing;

import kotlinx.coroutines.CoroutineScope;
import kotlin.io.CloseableKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Request;
import okhttp3.RequestBody;
import kotlin.ResultKt;

import java.io.IOException;

public final class PostCodesLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String path;

    public final HttpPairingService service;

    public final String body;

    public PostCodesLambda(HttpPairingService pairingService, String path, String body, Continuation kontinuation) {
        super(2, kontinuation);
        this.path = path;
        this.service = pairingService;
        this.body = body;
    }

    public final Continuation create(Object argument, Continuation kontinuation) {
        return new PostCodesLambda(this.service, this.path, this.body, kontinuation);
    }

    public final Object invoke(Object argument, Object continuation) {
        return ((PostCodesLambda) create((CoroutineScope) argument, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Example: with three URLs and state 2, offsets 0, 1, 2 visit indices 2, 0, 1.
        int startIndex = this.service.state;
        // Size is taken once before the loop; an empty list skips the loop and null is returned.
        int size = this.service.pairingBaseUrls.size();
        PairingHttpResponse lastFailure = null;
        // Tries each base URL once, starting at the last one that answered; 404 and 5xx move on to the next.
        for (int offset = 0; offset < size; offset++) {
            int index = (startIndex + offset) % this.service.pairingBaseUrls.size();
            PairingHttpResponse answer;
            try {
                Request.Builder builder = new Request.Builder();
                Object baseUrl = this.service.pairingBaseUrls.get(index);
                builder.url(baseUrl + this.path);
                builder.addHeader("Accept", "application/json");
                builder.method("POST", RequestBody.create(this.body, HttpPairingService.JSON_MEDIA_TYPE));
                Request build = builder.build();
                OkHttpClient client = this.service.httpClient;
                // execute blocks until the response arrives; an IOException here, or an
                // IllegalArgumentException from an unparseable URL, is caught below and counts as
                // no answer.
                Response execute = client.newCall(build).execute();
                PairingHttpResponse parsed;
                try {
                    parsed = HttpPairingService.parse(execute, this.service);
                } catch (Throwable thrown) {
                    // closeFinally closes the response while keeping the parse error primary; the
                    // error then propagates, unless it is an IOException or
                    // IllegalArgumentException, which the outer catch turns into no answer.
                    CloseableKt.closeFinally(execute, thrown);
                    throw thrown;
                }
                CloseableKt.closeFinally(execute, null);
                answer = parsed;
            } catch (IOException | IllegalArgumentException e) {
                answer = null;
            }
            // A null answer leaves lastFailure untouched and moves on to the next URL; a success
            // is saved as the new starting index and returned.
            if (answer == null || answer.getSuccess()) {
                if (answer != null) {
                    this.service.state = index;
                    return answer;
                }
            } else {
                int code = answer.code;
                if (code == 404 || (500 <= code && code < 600)) {
                    lastFailure = answer;
                } else {
                    this.service.state = index;
                    return answer;
                }
            }
        }
        // Null when every attempt threw; otherwise the 404 or 5xx response from the last URL that
        // gave one.
        return lastFailure;
    }
}
