/*
 * Reads input streams into memory as bytes or UTF-8 text, and closes Closeables while logging
 * IOException instead of throwing. readFrom is the shared core: readString and toByteArray both go
 * through it. readFrom closes the source stream in every case, so a stream passed in cannot be
 * used again afterwards.
 */
package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.log.FunLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * IO util.
 */
public final class FunIOUtil {
    /**
     * This constant is the charset that FunEncrypt uses for all its text-byte conversions.
     */
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    public static void close(Closeable closeable) {
        // Null is ignored, so callers can close fields that may never have been opened.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            FunLog.w("[FunIOUtil|close] close stream failed", e);
        }
    }

    /**
     * A call with a single argument resolves to the single-Closeable overload above. This one
     * handles two or more arguments, skips null entries and returns at once for a null array.
     */
    public static void close(Closeable... closeableArray) {
        if (closeableArray == null) return;
        try {
            for (Closeable closeable : closeableArray) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            FunLog.w("[FunIOUtil|close] close stream array failed", e);
        }
    }

    public static ByteArrayOutputStream readFrom(InputStream stream) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Reads in 4 KB chunks. read may return fewer bytes than the buffer holds, so only
            // readLen bytes are copied each time; -1 marks the end of the stream.
            byte[] buf = new byte[1024 * 4];
            int readLen;
            while ((readLen = stream.read(buf)) != -1) {
                bos.write(buf, 0, readLen);
            }
            bos.flush();
        } catch (Exception e) {
            // Bytes read before the failure stay in bos, so callers may receive partial data
            // instead of an error.
            FunLog.w("[FunIOUtil|readFrom] read failed", e);
        } finally {
            // Runs on both success and failure.
            close(stream);
        }
        return bos;
    }

    public static String readString(InputStream stream) {
        ByteArrayOutputStream bos = readFrom(stream);
        String ret;
        try {
            // If decoding fails, the result is "" rather than the partial text.
            ret = bos.toString("UTF-8");
        } catch (Exception e) {
            ret = "";
            FunLog.w("[FunIOUtil|readString] read string failed:", e);
        } finally {
            close(bos);
        }
        return ret;
    }

    public static byte[] toByteArray(InputStream stream) {
        ByteArrayOutputStream bos = readFrom(stream);
        byte[] result = bos.toByteArray();
        close(bos);
        return result;
    }
}
