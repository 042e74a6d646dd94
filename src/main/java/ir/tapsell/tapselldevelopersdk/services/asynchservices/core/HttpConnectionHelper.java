/*
 * Each makeHttpConnection starts its own thread. The thread opens the URL, writes a JSON body for
 * POST_BODY, reads the status and reads the body only for 2xx. It then posts one task to the main
 * looper. That task calls successfull or failed, then always postPorcess, so request callbacks can
 * touch views. The singleton keeps no per-request state, and getInstance creates it lazily on
 * first call.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.GsonHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends requests on a background thread and hands their outcome to the main thread.
 */
public class HttpConnectionHelper {
    private static final int TIMEOUT_MS = 15000;
    private static HttpConnectionHelper _instance;

    public static HttpConnectionHelper getInstance() {
        if (_instance == null)
            _instance = new HttpConnectionHelper();
        return _instance;
    }

    /**
     * The system property tapsell.server (e.g. http://127.0.0.1:8080), when set, replaces the
     * scheme and host of the URL.
     */
    static URL serverUrl(String url) throws IOException {
        String server = System.getProperty("tapsell.server");
        // getFile is the path plus the query. With the property set to S and the url ending in
        // /api/v1/x?y=1, the request goes to S + "/api/v1/x?y=1". Without the property the url is
        // used unchanged.
        return new URL(server == null ? url : server + new URL(url).getFile());
    }

    /**
     * "POST_BODY" sends the params as a JSON body; other types send a plain GET.
     */
    public void makeHttpConnection(final HttpRequestSample request, Context context) {
        new Thread() {
            @Override
            public void run() {
                // Stays -1 when the connection or write fails before a status is read, so failed
                // receives -1.
                int status = -1;
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) serverUrl(request.url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    if ("POST_BODY".equals(request.requestType)) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        // The params map is serialized with the shared Gson, so HTML in values is
                        // not escaped, and sent as UTF-8 bytes.
                        out.write(GsonHelper.getCustomGson().toJson(request.params).getBytes("UTF-8"));
                        out.close();
                    }
                    status = connection.getResponseCode();
                    // Covers 200 to 299. For any other status the body stays null, so the request
                    // fails with that status, for example failed(404).
                    if (status / 100 == 2)
                        body = read(connection.getInputStream());
                    connection.disconnect();
                } catch (IOException e) {
                    Log.w("TapsellSDK", request.url + ": " + e);
                }
                // Reached after an IOException too, so a timeout still ends in failed(-1) and
                // postPorcess.
                deliver(request, status, body);
            }
        }.start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        in.close();
        // Bytes are collected first and decoded once as UTF-8, so a multi-byte character split
        // across buffers is not broken.
        return out.toString("UTF-8");
    }

    private static void deliver(final HttpRequestSample request, final int status, final String body) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A 2xx answer with an empty body yields "", not null, and so counts as success.
                boolean success = body != null;
                Object result = null;
                if (success) {
                    try {
                        result = request.successfull(body, null);
                    } catch (RuntimeException e) {
                        Log.w("TapsellSDK", request.url + ": " + e);
                        // A parse error from successfull, for example malformed JSON with status
                        // 200, becomes failed(200).
                        success = false;
                    }
                }
                if (!success)
                    result = request.failed(status, null);
                request.postPorcess(success, result);
            }
        });
    }
}
