/*
 * Builds a multipart/form-data request body from text fields and from files given as a File or a
 * content Uri. The Builder keeps text fields as alternating key and value entries and each file as
 * a FileInfo, and the constructor copies both into arrays and picks a random UUID as the boundary.
 * writeTo streams a leading CRLF, then every text part, then every file part, then the closing
 * boundary line, adding each written byte count to reqContentLength. contentLength only reports
 * that counter, so it is 0 until writeTo has run. A failed file read stops writeTo with the stored
 * IOException.
 */
package com.milavia.sdk.base.http;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.NonNull;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunChecker;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class FunMultiFormBody extends FunRequestBody {

    // MIME types written into each file part's Content-Type line; addFile and addUri use WILDCARD
    // when no type is given.
    public enum FileContentType {
        WILDCARD("*/*"),
        IMAGE("image/*"),
        IMAGE_PNG("image/png"),
        IMAGE_JPG("image/jpeg"),
        OCTET_STREAM("application/octet-stream")
        ;

        private final String content;

        FileContentType(String content) {
            this.content = content;
        }
    }

    /**
     * 文件信息，内容为File或Uri
     */
    private static class FileInfo {

        private final String key;

        private final Object obj;

        private final String contentType;

        FileInfo(String key, Object fileOrUri, String contentType) {
            this.key = key;
            this.obj = fileOrUri;
            this.contentType = contentType;
        }

        /**
         * isFile and isUri choose whether writeTo sends the part through fileWriteTo or
         * uriWriteTo; an object that is neither is skipped.
         */
        boolean isFile() {
            return obj instanceof File;
        }

        boolean isUri() {
            return obj instanceof Uri;
        }

        File file() {
            return (File) obj;
        }

        Uri uri() {
            return (Uri) obj;
        }

        String contentType() {
            return contentType;
        }
    }

    public static final class Builder {

        /**
         * Alternating key and value entries; add always appends both, so the length stays even,
         * which the two-at-a-time loop in writeTo relies on.
         */
        private final List<String> keysAndValues = new ArrayList<>();

        private final List<FileInfo> fileList = new ArrayList<>();

        public Builder() {
        }

        public Builder add(@NonNull String key, @NonNull String val) {
            FunChecker.checkNotEmpty(key, "[FunMultiFormBody.Builder.add] key must not empty");
            val = fixValueNull(key, val);
            keysAndValues.add(key);
            keysAndValues.add(val);
            return this;
        }

        public Builder addFile(@NonNull String key, @NonNull File file) {
            FunChecker.checkNotEmpty(key, "[FunMultiFormBody.Builder.addFile] key must not empty");
            fileList.add(new FileInfo(key, file, FileContentType.WILDCARD.content));
            return this;
        }

        public Builder addFile(@NonNull String key, @NonNull File file, @NonNull FileContentType contentType) {
            FunChecker.checkNotEmpty(key, "[FunMultiFormBody.Builder.addFile] key must not empty");
            fileList.add(new FileInfo(key, file, contentType.content));
            return this;
        }

        public Builder addUri(@NonNull String key, @NonNull Uri uri) {
            FunChecker.checkNotEmpty(key, "[FunMultiFormBody.Builder.addUri] key must not empty");
            fileList.add(new FileInfo(key, uri, FileContentType.WILDCARD.content));
            return this;
        }

        public Builder addUri(@NonNull String key, @NonNull Uri uri, @NonNull FileContentType contentType) {
            FunChecker.checkNotEmpty(key, "[FunMultiFormBody.Builder.addUri] key must not empty");
            fileList.add(new FileInfo(key, uri, contentType.content));
            return this;
        }

        /**
         * A null value is sent as an empty field, and its key is kept.
         */
        private String fixValueNull(String key, String value) {
            if (value == null) {
                FunLog.d("[FunMultiFormBody.Builder.fixValueNull] {0} is null", key);
                value = "";
            }
            return value;
        }

        public FunMultiFormBody build() {
            return new FunMultiFormBody(this);
        }
    }

    // A fresh random UUID for each body, 36 characters long, so the same value appears in
    // contentType and in every part delimiter of this instance.
    private final String boundary;

    private final String prefix = "--";

    private final String endLine = "\r\n";

    private final String[] keysAndValues;

    private final FileInfo[] fileArray;

    private final byte[] endLineBytes;

    // Bytes counted by writeTo as they are written; a write that throws inside a part helper is
    // not counted.
    private long reqContentLength = 0;

    // Set by fileWriteTo or uriWriteTo when opening or copying a file fails. writeTo clears it at
    // the start and rethrows it after the failing file part, so no later files are sent.
    private IOException partError;

    private FunMultiFormBody(Builder builder) {
        keysAndValues = new String[builder.keysAndValues.size()];
        builder.keysAndValues.toArray(keysAndValues);
        fileArray = new FileInfo[builder.fileList.size()];
        builder.fileList.toArray(fileArray);
        boundary = UUID.randomUUID().toString();
        // The CRLF as 2 bytes, used for the leading line and for each file part's terminator.
        endLineBytes = endLine.getBytes();
    }

    @Override
    public long contentLength() {
        return reqContentLength;
    }

    @Override
    public String contentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public void writeTo(@NonNull OutputStream os) throws IOException {
        partError = null;
        // The leading CRLF comes before the first delimiter, where multipart syntax treats it as
        // preamble.
        os.write(endLineBytes);
        reqContentLength += endLineBytes.length;
        StringBuilder builder = new StringBuilder(512);

        // Each pass reads a key and its value and moves i on by two; the builder is cleared so
        // each part starts from an empty buffer.
        for (int i = 0; i < keysAndValues.length; ) {
            String key = keysAndValues[i++];
            String val = keysAndValues[i++];
            builder.setLength(0);
            strWriteTo(key, val, os, builder);
        }

        for (FileInfo entry : fileArray) {
            builder.setLength(0);
            if (entry.isFile()) {
                fileWriteTo(entry, os, builder);
            } else if (entry.isUri()) {
                uriWriteTo(entry, os, builder);
            }
            if (partError != null) {
                throw partError;
            }
        }

        // The closing delimiter is --boundary-- plus CRLF, which is 42 bytes for a 36-character
        // UUID boundary.
        builder.setLength(0);
        byte[] endBytes= builder.append(prefix)
                .append(boundary)
                .append(prefix)
                .append(endLine)
                .toString()
                .getBytes();
        reqContentLength += endBytes.length;
        os.write(endBytes);
        os.flush();
    }

    // Writes one text part as a delimiter line, a Content-Disposition line, a blank line, the
    // value and a CRLF. Example: key a and value 1 with a 36-character boundary give 40 + 41 + 5 =
    // 86 bytes, so a body with only that field is 2 + 86 + 42 = 130 bytes. A write failure is
    // logged and not counted.
    private void strWriteTo(String key, String str, OutputStream os, StringBuilder builder) {
        builder.append(prefix).append(boundary).append(endLine);
        builder.append("Content-Disposition:form-data; name=\"")
                .append(key)
                .append('"')
                .append(endLine);
        builder.append(endLine).append(str).append(endLine);
        byte[] keyValBytes = builder.toString().getBytes();
        try {
            os.write(keyValBytes);
            reqContentLength += keyValBytes.length;
        } catch (IOException ignore) {
            Log.w("F+Sdk", "FunMultiFormBody.strWriteTo os write error", ignore);
        }
    }

    // Writes the part header with the file's name as filename and the given Content-Type, then
    // copies the file in 1 KB chunks and counts each chunk. Any exception while opening or reading
    // is stored in partError, wrapped in an IOException if it is not one already, so writeTo can
    // throw it.
    private void fileWriteTo(FileInfo info, OutputStream os, StringBuilder builder) {
        File file = info.file();
        builder.append(prefix).append(boundary).append(endLine);
        builder.append("Content-Disposition:form-data; name=\"")
                .append(info.key)
                .append("\"; filename=\"");
        builder.append(file.getName());
        builder.append('"')
                .append(endLine);
        builder.append("Content-Type:").append(info.contentType()).append(endLine);
        builder.append(endLine);

        byte[] keyValBytes = builder.toString().getBytes();
        try {
            os.write(keyValBytes);
            reqContentLength += keyValBytes.length;
        } catch (IOException ignore) {
            Log.w("F+Sdk", "FunMultiFormBody.fileWriteTo os write error", ignore);
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buff = new byte[1024];
            int len;
            while ((len = fis.read(buff)) != -1) {
                os.write(buff, 0, len);
                reqContentLength += len;
            }
            // The trailing CRLF is written only if the whole file was read; on error the part has
            // no terminator, and writeTo throws the error.
            os.write(endLineBytes);
            reqContentLength += endLineBytes.length;
        } catch (Exception e) {
            Log.w("F+Sdk", "FunMultiFormBody.uriWriteTo error:" + file, e);
            partError = e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            // Closes the stream whether the copy finished or failed; fis is still null if opening
            // the file threw.
            FunIOUtil.close(fis);
        }
    }

    // Uses the same layout as fileWriteTo, with the Uri's last path segment as the filename. The
    // content is read through a read-only file descriptor from the app's ContentResolver, and only
    // an IOException is caught and stored in partError.
    private void uriWriteTo(FileInfo info, OutputStream os, StringBuilder builder) {
        Uri uri = info.uri();
        builder.append(prefix).append(boundary).append(endLine);
        builder.append("Content-Disposition:form-data; name=\"")
                .append(info.key)
                .append("\"; filename=\"");
        builder.append(uri.getLastPathSegment());
        builder.append('"')
                .append(endLine);
        builder.append("Content-Type:").append(info.contentType()).append(endLine);
        builder.append(endLine);

        byte[] keyValBytes = builder.toString().getBytes();
        try {
            os.write(keyValBytes);
            reqContentLength += keyValBytes.length;
        } catch (IOException ignore) {
            Log.w("F+Sdk", "FunMultiFormBody.uriWriteTo os write error", ignore);
        }

        ContentResolver contentResolver = FunSdk.getAppContext().getContentResolver();
        ParcelFileDescriptor pfd = null;
        FileInputStream fis = null;
        try {
            pfd = contentResolver.openFileDescriptor(uri, "r");
            fis = new FileInputStream(pfd.getFileDescriptor());
            byte[] buff = new byte[1024];
            int len;
            while ((len = fis.read(buff)) != -1) {
                os.write(buff, 0, len);
                reqContentLength += len;
            }
            os.write(endLineBytes);
            reqContentLength += endLineBytes.length;
        } catch (IOException e) {
            Log.w("F+Sdk", "FunMultiFormBody.uriWriteTo error:" + uri, e);
            partError = e;
        } finally {
            // Closes both the descriptor and the stream in the finally block, whether or not the
            // copy succeeded.
            FunIOUtil.close(pfd, fis);
        }
    }
}
