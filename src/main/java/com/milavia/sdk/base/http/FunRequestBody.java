/*
 * Defines an abstract, closeable request body that reports a content type and a length and writes
 * itself to an output stream. Static factories return anonymous subclasses for multipart uploads
 * (from IFileInfo items or from Files), JSON, plain text, and GZIP-compressed text or bytes. Each
 * factory null-checks its input and captures it; file contents are read and strings are encoded
 * only when contentLength() or writeTo() runs. Each multipart factory creates a random UUID
 * boundary for each body. contentType() and writeTo() of the same instance both use that boundary,
 * so they must come from one body object. close() does nothing unless a subclass overrides it.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunChecker;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.MediaFileUtil;
import com.milavia.sdk.base.walle.IFileInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public abstract class FunRequestBody implements Closeable {

    /**
     * Passed as the first argument to FunLog.d by the JSON and text bodies, followed by a label
     * and the body content.
     */
    protected static final String LOG_FORMAT = "{0}: ***************\n" +
            "----->\n {1} \n<-----";

    /**
     * The type argument picks the form field name: 1 gives "files[]", and any other value gives
     * "infoList[]".
     */
    public static FunRequestBody createFileInfoBody(final List<IFileInfo> infoList, final int type) {
        final String boundary = UUID.randomUUID().toString();
        FunChecker.checkNotNull(infoList, "[FunRequestBody|createFileBody] infoList is null");

        return new FunRequestBody() {

            @Override
            public long contentLength() {
                // Returns 0 instead of a size; the multipart length is not computed before
                // writing.
                return 0; // 返回0
            }

            @Override
            public String contentType() {
                return "multipart/form-data;charset=UTF-8;boundary=" + boundary;
            }

            @Override
            public void writeTo(OutputStream os) throws IOException {
                // Written after each part's file data, so the next boundary line starts on a fresh
                // line.
                final byte[] end_data = ("\r\n").getBytes();
                StringBuilder sb = new StringBuilder(1024);
                int length = infoList.size();
                InputStream in;
                // Example for one image item named a.png with type 1 and boundary B: "--B\r\n",
                // then the line with name="files[]" and filename="a.png", then "Content-Type:
                // <item MIME>; charset=UTF-8", a blank line, the file bytes, "\r\n", and finally
                // "--B--\r\n".
                for (IFileInfo fileInfo : infoList) { // 循环多个文件数据
                    String parm = "infoList[]";
                    if(type == 1){
                        parm = "files[]";
                    }
                    sb.setLength(0);
                    sb.append("--").append(boundary).append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"").append(parm).append("\"; filename=\"").append(fileInfo.getName()).append('"').append("\r\n");
                    sb.append("Content-Type: ");
                    // Image and video items use the item's own MIME type; every other item is
                    // labelled application/octet-stream.
                    if(MediaFileUtil.isImageFileType(fileInfo.getFileType()) || MediaFileUtil.isVideoFileType(fileInfo.getFileType())){
                        sb.append(fileInfo.getMimeType());
                        sb.append("; charset=");
                    }else{
                        sb.append("application/octet-stream; charset=");
                    }
                    sb.append("UTF-8").append("\r\n").append("\r\n");
                    FunLog.d("createFileBody","sb:"+sb.toString());
                    FunLog.d("createFileBody","file path:"+fileInfo.getStringPath());
                    os.write(sb.toString().getBytes());
                    in = fileInfo.openInputStream();
                    byte[] buffer = new byte[1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                    os.write(end_data);
                    // Releases the stream and the item after each part, before the next item's
                    // stream is opened.
                    FunIOUtil.close(in, fileInfo);
                }
                // closing boundary
                os.write(("--" + boundary + "--\r\n").getBytes());
                // Flushes once, after the closing boundary, rather than after each part.
                os.flush();
            }

        };
    }

    public static FunRequestBody createFileInfoBody(final List<IFileInfo> infoList) {
        // Type 0 names every part "infoList[]".
        return createFileInfoBody(infoList,0);
    }

    public static FunRequestBody createJsonBody(final String json) {
        FunChecker.checkNotNull(json, "[FunRequestBody|createJsonBody] json is null");
        return new FunRequestBody() {

            // Holds the UTF-8 encoding of json, filled by whichever of contentLength() or
            // writeTo() runs first. The text is encoded once, and the reported length equals the
            // number of bytes written.
            private byte[] bytes;

            @Override
            public long contentLength() {
                if (bytes == null) {
                    bytes = json.getBytes(FunIOUtil.UTF8_CHARSET);
                }
                return bytes.length;
            }

            @Override
            public String contentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public void writeTo(OutputStream os) throws IOException {
                // The JSON text is logged on each write, before any bytes are sent.
                FunLog.d(FunRequestBody.LOG_FORMAT, "[FunRequestBody] Json", json);
                if (bytes == null) {
                    bytes = json.getBytes(FunIOUtil.UTF8_CHARSET);
                }
                os.write(bytes);
                os.flush();
            }

            @Override
            public String toString() {
                return "JsonBody{" +
                        "json=" + json +
                        ", contentType=" + contentType() +
                        '}';
            }
        };
    }

    public static FunRequestBody createGzipBody(final String input) {
        FunChecker.checkNotNull(input, "[FunRequestBody|createGzipBody] input is null");
        return new FunRequestBody() {

            @Override
            public void writeTo(OutputStream os) throws IOException {
                // Wraps the caller's stream, so compressed bytes go directly into os.
                GZIPOutputStream gout = new GZIPOutputStream(os);
                gout.write(input.getBytes(FunIOUtil.UTF8_CHARSET));
                // flush() alone does not emit the GZIP trailer; the GZIP stream has to be finished
                // or closed for the output to be complete.
                gout.flush();
                FunIOUtil.close(gout);
            }

            @Override
            public long contentLength() {
                // Returns 0 because the compressed size is known only after compression.
                return 0;
            }

            @Override
            public String contentType() {
                return "text/plain; charset=UTF-8";
            }
        };
    }

    /**
     * Same as the String version, but compresses the given bytes as they are; the content type is
     * still text/plain whatever the bytes hold.
     */
    public static FunRequestBody createGzipBody(final byte[] bytes) {
        FunChecker.checkNotNull(bytes, "[FunRequestBody|createGzipBody] bytes is null");
        return new FunRequestBody() {

            @Override
            public void writeTo(OutputStream os) throws IOException {
                GZIPOutputStream gout = new GZIPOutputStream(os);
                gout.write(bytes);
                gout.flush();
                FunIOUtil.close(gout);
            }

            @Override
            public long contentLength() {
                return 0;
            }

            @Override
            public String contentType() {
                return "text/plain; charset=UTF-8";
            }
        };
    }

    /**
     * Differs from createFileInfoBody in three ways. Every part is named "infoList[]". The MIME
     * type is derived from the file path by MediaFileUtil. Each file is read through a
     * FileInputStream.
     */
    public static FunRequestBody createFileBody(final List<File> files) {
        final String boundary = UUID.randomUUID().toString();
        FunChecker.checkNotNull(files, "[FunRequestBody|createFileBody] filePath is null");

        return new FunRequestBody() {

            @Override
            public long contentLength() {
                return 0; // 返回0
            }

            @Override
            public String contentType() {
                return "multipart/form-data;charset=UTF-8;boundary=" + boundary;
            }

            @Override
            public void writeTo(OutputStream os) throws IOException {
                final byte[] end_data = ("\r\n").getBytes();
                StringBuilder sb = new StringBuilder(1024);
                InputStream in;
                for (File file : files) { // 循环多个文件数据
                    sb.setLength(0);
                    sb.append("--").append(boundary).append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"").append("infoList[]").append("\"; filename=\"").append(file.getName()).append('"').append("\r\n");
                    sb.append("Content-Type: ");
                    // Image and video paths get the MIME type MediaFileUtil derives from the path;
                    // any other file is sent as application/octet-stream.
                    if(MediaFileUtil.isImageFileType(file.getPath()) || MediaFileUtil.isVideoFileType(file.getPath())){
                        sb.append(MediaFileUtil.getFileMineType(file.getPath()));
                        sb.append("; charset=");
                    }else{
                        sb.append("application/octet-stream; charset=");
                    }
                    sb.append("UTF-8").append("\r\n").append("\r\n");
                    FunLog.d("createFileBody","sb:"+sb.toString());
                    FunLog.d("createFileBody","file path:"+file.getAbsolutePath());
                    os.write(sb.toString().getBytes());
                    in = new FileInputStream(file);
                    byte[] buffer = new byte[1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                    os.write(end_data);
                    FunIOUtil.close(in);
                }

                // closing boundary
                os.write(("--" + boundary + "--\r\n").getBytes());
                os.flush();
            }

        };
    }

    /**
     * Works like the JSON body, with the same lazily cached UTF-8 bytes, but the content type is
     * text/plain.
     */
    public static FunRequestBody createTextBody(final String text) {
        FunChecker.checkNotNull(text, "[FunRequestBody|createTextBody] text is null");
        return new FunRequestBody() {

            private byte[] bytes;

            @Override
            public long contentLength() {
                if (bytes == null) {
                    bytes = text.getBytes(FunIOUtil.UTF8_CHARSET);
                }
                return bytes.length;
            }

            @Override
            public String contentType() {
                return "text/plain; charset=utf-8";
            }

            @Override
            public void writeTo(OutputStream os) throws IOException {
                FunLog.d(FunRequestBody.LOG_FORMAT, "[FunRequestBody] text", text);
                if (bytes == null) {
                    bytes = text.getBytes(FunIOUtil.UTF8_CHARSET);
                }
                os.write(bytes);
                os.flush();
            }

            @Override
            public String toString() {
                return "TextBody{" +
                        "text=" + text +
                        ", contentType=" + contentType() +
                        '}';
            }
        };
    }

    public abstract String contentType();

    /**
     * The length in bytes that writeTo will produce. The multipart and GZIP factories return 0
     * instead of computing one.
     */
    public abstract long contentLength();

    public abstract void writeTo(OutputStream os) throws IOException;

    @Override
    public void close() {

    }

}
