/*
 * Performs one blocking HTTP GET against the app server and reports through a three-method
 * callback, on whichever thread called it. A 2xx status reads the whole body as UTF-8 and passes
 * it to onSuccess. Any other status, or an I/O error, goes to onFailure. Since the call blocks,
 * Android callers must run it off the main thread, or the platform rejects network access there.
 */
package com.telletor.solarbattreycharge.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the app server. The request runs on the calling thread, and so do the callbacks.
 */
public class CallAPI {

    /**
     * Every request is sent to this prefix plus the relative path.
     */
    private static final String BASE_URL = "http://appserver.example/webix/";

    public interface ResultCallBack {
        void onCancelled();

        void onFailure(int responseCode, String message);

        void onSuccess(int responseCode, String response);
    }

    /** GETs BASE_URL + url, adding "?" + params when params is not empty. */
    public static void callGet(String params, String url, boolean useCache, ResultCallBack callBack) {
        // Stays -1 if the connection fails before a status arrives, so onFailure then receives -1.
        int code = -1;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + url
                    + (params.isEmpty() ? "" : "?" + params)).openConnection();
            conn.setUseCaches(useCache);
            code = conn.getResponseCode();
            // Integer division keeps the hundreds digit: 200 and 204 pass, while 304, 404 and 500
            // fail.
            if (code / 100 != 2) {
                callBack.onFailure(code, conn.getResponseMessage());
                return;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                // An empty 2xx body still counts as success and reaches onSuccess as "".
                callBack.onSuccess(code, body.toString("UTF-8"));
            }
        } catch (IOException e) {
            // Also reached for errors while reading the body, after the status was known, so the
            // code passed on may be a 2xx one.
            callBack.onFailure(code, e.toString());
        }
    }
}
