/*
 * Copies and reads byte streams, returning false, empty or partial results instead of throwing.
 * copyUriToFile opens a content URI through the ContentResolver and hands both streams to
 * copyStreamToFile, which copies them in 2 KB chunks and closes both on every path. readFrom reads
 * a whole stream into memory and closes it, and readString and toByteArray build on it. close is
 * used on all these paths and ignores failures, so one stream that fails to close does not stop
 * the rest.
 */
package com.obterex.sdk.tool.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.obterex.sdk.tool.log.FunLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class FPIOUtil {

    /**
     * True only for a non-null URI whose scheme is exactly "content"; file or http URIs and a null
     * scheme give false.
     */
    public static boolean uriIsContext(Uri uri) {
        if (uri == null) {
            return false;
        }
        return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
    }

    /**
     * out is closed here when any argument is null, and by copyStreamToFile once the input stream
     * has been opened; returns false if opening the URI throws.
     */
    public static boolean copyUriToFile(Context mContext, Uri uri, OutputStream out) {
        if (mContext != null && uri != null && out != null) {
            try {
                // If openInputStream returns null, copyStreamToFile treats it as a failure and
                // still closes out.
                InputStream in = mContext.getContentResolver().openInputStream(uri);
                return copyStreamToFile(in, out);
            } catch (Exception e) {
                return false;
            }
        }
        FPIOUtil.close(out);
        return false;
    }


    /**
     * Both streams are closed before returning, whether the copy succeeds, fails partway or gets a
     * null argument, so callers must not reuse them.
     */
    public static boolean copyStreamToFile(InputStream in, OutputStream out) {
        if ((in == null) || (out == null)) {
            FPIOUtil.close(in, out);
            return false;
        }
        try {
            byte[] buffer = new byte[2048];
            int readbytse;
            while ((readbytse = in.read(buffer)) != -1) {
                out.write(buffer, 0, readbytse);
                // Flushes after each chunk, e.g. a 5000-byte input gives writes of 2048, 2048 and
                // 904 bytes, each followed by a flush.
                out.flush();
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            FPIOUtil.close(in, out);
        }
    }

    /**
     * Skips a null array and null entries and ignores an exception from one close, so close(a,
     * null, b) still closes b when a throws.
     */
    public static void close(final Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable clo : closeables) {
            try {
                if (clo == null) {
                    continue;
                }
                clo.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * On a read error this returns the bytes read before the error, and the input is closed either
     * way. A null input makes read throw, which is caught here, so the result is an empty buffer.
     */
    @SuppressWarnings("unused")
    public static ByteArrayOutputStream readFrom(final InputStream is) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {
            byte[] b = new byte[4096];
            int n;
            while ((n = is.read(b)) != -1) {
                os.write(b, 0, n);
            }
            os.flush();
        } catch (Exception e) {
            FunLog.w("[FunIOUtil|readFrom] read failed", e);
        } finally {
            FPIOUtil.close(is);
        }

        return os;
    }

    /**
     * Decodes whatever readFrom collected; if the read failed, this is the partial or empty text.
     * Malformed UTF-8 bytes are replaced rather than raising an error.
     */
    @SuppressWarnings("unused")
    public static String readString(InputStream is) {
        ByteArrayOutputStream os = readFrom(is);

        try {
            return os.toString(UTF8_CHARSET.name());
        } catch (Exception e) {
            FunLog.w("[FunIOUtil|readString] read string failed:", e);
            return "";
        } finally {
            close(os);
        }
    }

    /**
     * read InputStream content to byte[]
     *
     * @param is the InputStream which content to read
     * @return the bytes array of InputStream content
     */
    @SuppressWarnings("unused")
    public static byte[] toByteArray(InputStream is) {
        // Never null; a failed read gives the bytes read before the failure, possibly a
        // zero-length array.
        ByteArrayOutputStream os = readFrom(is);
        byte[] result = os.toByteArray();
        close(os);
        return result;
    }

    /**
     * As a static final field it is set when the class loads, before any static method here runs,
     * even though it is declared after readString.
     */
    public  final static Charset UTF8_CHARSET = Charset.forName("UTF-8");

}
