/*
 * A holds the extra argument of both callbacks, which HttpConnectionHelper always passes as null.
 * R is their result, which the helper hands on to postPorcess. params is a raw Map serialized as
 * the JSON body only for POST_BODY. The default postPorcess only logs, so an override that skips
 * super loses the log.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.helper;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * A request for HttpConnectionHelper. Its callbacks run on the main thread: successfull with the
 * body of a 2xx answer (throwing counts as a failure), otherwise failed, then postPorcess.
 */
public abstract class HttpRequestSample<A, R> {
    public final String url;
    public final Map params;
    public final String requestType;
    protected final Context context;

    public HttpRequestSample(String url, Map params, String requestType, Context context) {
        this.url = url;
        this.params = params;
        this.requestType = requestType;
        this.context = context;
    }

    public abstract R successfull(String response, A argument);

    public abstract R failed(int statusCode, A argument);

    public void postPorcess(boolean successfull, R result) {
        Log.d("TapsellSDK", url + (successfull ? " answered" : " failed"));
    }
}
