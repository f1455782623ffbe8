/*
 * Implements a response body on top of an HttpURLConnection. The content type and length are taken
 * from the connection when the body is created. If the response goes back to the UI thread, the
 * body is read at once into a byte array; otherwise it is read later through an
 * InputStreamWrapper. The wrapper picks the normal or error stream and unpacks gzip. The isParsed
 * flag permits one read through the wrapper for each body, whether via string(), bytes() or
 * byteStream(). Closing the wrapper closes its stream and the body, and closing the body
 * disconnects the connection.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.exceptions.FunIllegalCallApiException;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public final class FunResponseBody implements IFunResponseBody {

    private final String contentType;

    private final long contentLength;

    private final byte[] bytes;

    private final HttpURLConnection conn;

    private boolean isParsed;

    private FunResponseBody(HttpURLConnection conn, boolean isToUIThread) {
        this.conn = conn;
        this.contentType = conn.getContentType();
        this.contentLength = FunHttpHelper.responseContentLength(conn);
        // The bytes field is still null when bytes() runs here, so this reads through the wrapper
        // and sets isParsed. string() and bytes() then return the cached array, while byteStream()
        // throws.
        this.bytes = isToUIThread ? bytes() : null;
    }

    public static FunResponseBody create(HttpURLConnection conn, boolean isToUIThread) {
        return new FunResponseBody(conn, isToUIThread);
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public String contentType() {
        return contentType;
    }

    @Override
    public String string() {
        if (bytes != null) {
            // Decodes as UTF-8 whatever charset the content type names.
            return new String(bytes, FunIOUtil.UTF8_CHARSET);
        }
        checkParsedAndSet();
        return FunIOUtil.readString(new InputStreamWrapper(this));
    }

    @Override
    public byte[] bytes() {
        byte[] bs = bytes;
        if (bs != null) {
            return bs;
        }
        checkParsedAndSet();
        return FunIOUtil.toByteArray(new InputStreamWrapper(this));
    }

    @Override
    public InputStream byteStream() {
        checkParsedAndSet();
        return new InputStreamWrapper(this);
    }

    /**
     * One-shot guard: for example, string() followed by bytes() on a lazily read body throws
     * FunIllegalCallApiException on the second call.
     */
    void checkParsedAndSet() {
        if (isParsed) {
            throw new FunIllegalCallApiException("[FunResponseBody] Disallow repeated parsing");
        }
        isParsed = true;
    }

    @Override
    public String toString() {
        return "FunResponseBody{" +
                "contentType='" + contentType + '\'' +
                ", contentLength=" + contentLength +
                '}';
    }

    @Override
    public void close() {
        FunLog.d("********** FunResponseBody # close **********");

        if (conn == null) {
            return;
        }
        // A failure while disconnecting is logged and not thrown, so close() always returns
        // normally.
        try {
            conn.disconnect();
        } catch (Throwable e) {
            FunLog.e("[FunResponseBody|close] close connection failed", e);
        }
    }

    private static class InputStreamWrapper extends InputStream {

        private final FunResponseBody mBody;
        private InputStream mInputStream;

        private InputStreamWrapper(FunResponseBody body) {
            this.mBody = body;
            InputStream inputStream;
            try {
                // HttpURLConnection throws from getInputStream for error status codes such as 404,
                // so the error stream is used instead; that stream can be null.
                inputStream = body.conn.getInputStream();
            } catch (Exception e) {
                inputStream = body.conn.getErrorStream();
            }
            String contentEncoding = body.conn.getContentEncoding();
            // Lowercasing with Locale.ENGLISH keeps the comparison independent of the device
            // locale, so "GZIP" matches as well.
            if (inputStream != null && contentEncoding != null && "gzip".equals(contentEncoding.toLowerCase(Locale.ENGLISH))) {
                try {
                    // The GZIPInputStream constructor reads the GZIP header, so a malformed header
                    // fails here and leaves mInputStream null.
                    mInputStream = new GZIPInputStream(inputStream);
                } catch (Exception e) {
                    FunLog.d("[FunResponseBody|InputStreamWrapper] unzip stream failed");
                }
            } else {
                mInputStream = inputStream;
            }
            // Falls back to an empty stream, so the read methods always have a stream to call and
            // return -1 at once when there was no usable body.
            if (mInputStream == null) {
                mInputStream = new ByteArrayInputStream(new byte[0]);
            }
        }

        @Override
        public int read() throws IOException {
            return mInputStream.read();
        }

        @Override
        public int read(byte[] b) throws IOException {
            return mInputStream.read(b);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return mInputStream.read(b, off, len);
        }

        @Override
        public long skip(long n) throws IOException {
            return mInputStream.skip(n);
        }

        @Override
        public int available() throws IOException {
            return mInputStream.available();
        }

        @Override
        public void close() {
            // Closes the underlying stream and then the body, which disconnects the connection.
            FunIOUtil.close(mInputStream, mBody);
        }

        @Override
        public synchronized void mark(int readlimit) {
            mInputStream.mark(readlimit);
        }

        @Override
        public synchronized void reset() throws IOException {
            mInputStream.reset();
        }

        @Override
        public boolean markSupported() {
            return mInputStream.markSupported();
        }
    }

}
