/*
 * Carries one HTTP exchange back to the caller: the request's result fields are set on it, then
 * finish() reads and releases the connection and either resends the request or delivers the
 * response.
 */
package com.lorlabex.tools.http;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The answer to a KGRequest: the HTTP code (-2 when the request failed before one came), message and body.
 * finish() reads the body and hands the response to the request's callback, on the main thread unless the request
 * keeps its worker thread; a request answered without a 2xx code is first sent again while its retry count lasts,
 * its retry interval apart.
 */
public class KGResponse {

    private KGRequest request;
    private int code;
    private String message;
    private String body;
    private HttpURLConnection connection;

    void setRequest(KGRequest request) {
        this.request = request;
    }

    void setCode(int code) {
        this.code = code;
    }

    void setMessage(String message) {
        this.message = message;
    }

    void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The body of a 2xx answer (gunzipped), else null.
     */
    public String getBody() {
        return body;
    }

    void finish() {
        // With no connection, as when the request failed before a code came, the body stays null.
        if (connection != null) {
            InputStream in = KGHttp.unzipInputStream(connection);
            body = in == null ? null : read(in);
            connection.disconnect();
        }
        // Any code outside 200–299 counts as a failure, including -2. With maxRetryCount 2, two
        // resends are allowed; once the count reaches 0, a failed response goes to the callback
        // just like a success.
        if ((code < 200 || code >= 300) && request.maxRetryCount > 0) {
            // the count left falls with each retry, which runs on this thread
            request.maxRetryCount--;
            try {
                // The sleep blocks the calling thread for the whole interval.
                Thread.sleep(request.retryInterval);
            } catch (InterruptedException e) {
                // An interrupt cuts the wait short; the flag is restored and the resend still goes
                // ahead.
                Thread.currentThread().interrupt();
            }
            KGHttp.addToCurrentThread(request);
            return;
        }
        final Callback callback = request.callback;
        if (callback == null) {
            return;
        }
        if (request.isOnWorkThread) {
            callback.onResponse(this);
        } else {
            ThreadUtil.runOnUI(() -> callback.onResponse(this));
        }
    }

    /**
     * Decodes the whole stream as UTF-8, whatever charset the server named. Any read failure gives
     * null, and the stream is closed either way.
     */
    private static String read(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            KGTools.closeIO(in);
        }
    }
}
