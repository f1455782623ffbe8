/*
 * Sends HTTP requests described by a KGRequest over HttpURLConnection and reports each outcome
 * through a KGResponse; it also has helpers that read and URL-encode query parameters. A request
 * enters through add, which runs it on a ThreadUtil thread, or through addToCurrentThread. Either
 * way build completes it, and handleRequest passes it by method and content type to one of four
 * senders. Each sender sets timeouts and default headers, then the caller's headers, writes its
 * body and reads the status line; its finally block then calls finish on the response, and any
 * exception gives code -2. Parameter and header lists are flat key, value, key, value sequences.
 */
package com.lorlabex.tools.http;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public final class KGHttp {

    public static final String _TAG = "[sdk-log-http]";

    public static final String UTF_8 = "UTF-8";


    /**
     * Percent-encodes the whole string as one form value, escaping ':' and '/' too, so "a b&c"
     * becomes "a+b%26c". If the UTF-8 call throws, the one-argument URLEncoder.encode, which uses
     * the platform default charset, is used instead.
     */
    public static String encode(String url) {
        String encodeUrl;

        try {
            encodeUrl = URLEncoder.encode(url, UTF_8);
        }
        catch (Exception error) {
            encodeUrl = URLEncoder.encode(url);
        }
        return encodeUrl;
    }

    /**
     * 获取url中某一个参数
     */
    public static String getQueryParameter(String url, String key) {
        // A null or empty url or key gives "", as does a url with no '?'. The search starts after
        // the first '?', so a match inside the path is ignored.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return "";
        }

        int startIndex = url.indexOf("?");

        if (startIndex < 0) {
            return "";
        }

        // Matches the key only as a whole parameter name, right after the '?' or an '&' and
        // followed by '='; the first such occurrence wins.
        int keyIndex = url.indexOf(key, startIndex + 1);

        // For "a?ax=1&x=2" and key "x", the hit at index 3 comes after 'a' and is skipped. The
        // next hit, at 7, comes after '&' and is followed by '=', so the value read below is "2".
        // When indexOf finds no more hits it returns -1, which ends the loop.
        while (keyIndex > 0 && !((keyIndex - 1 == startIndex || url.charAt(keyIndex - 1) == '&')
                && url.startsWith("=", keyIndex + key.length()))) {
            keyIndex = url.indexOf(key, keyIndex + 1);
        }

        // Returns "" when the key is missing (-1) from the query part.
        if (keyIndex <= startIndex) {
            return "";
        }

        int valueIndex = keyIndex + key.length();
        int urlLen = url.length();
        // Skips the '=' that follows the key; for "a?k=v&x=1" and key "k"
        // the value starts at index 4.
        valueIndex++;

        // A key whose '=' is the last character, as in "a?k=", yields "".
        if (valueIndex >= urlLen) {
            return "";
        }

        char value;
        StringBuilder buffer = new StringBuilder();

        // Copies characters up to the next '&' or the end of the url. The value is returned still
        // percent-encoded, and an empty value, as in "k=&", gives "".
        for (int i = valueIndex; i < urlLen; ++i) {
            value = url.charAt(i);

            if (value == '&') {
                break;
            }

            buffer.append(value);
        }
        return buffer.toString();
    }

    /**
     * 获取url中某一个参数并解码
     */
    public static String getDecodeParameter(String url, String key) {
        // The result is "" when the parameter is missing or empty. Otherwise URLDecoder turns '+'
        // into a space and %XX sequences into UTF-8 characters, so "a+b%21" becomes "a b!".
        String value = "";

        try {
            String queryValue = getQueryParameter(url, key);

            if (!TextUtils.isEmpty(queryValue)) {
                value = URLDecoder.decode(queryValue, UTF_8);
            }
        }
        catch (UnsupportedEncodingException e) {
            KGLog.w(_TAG,"[KGHttp|getDecodeParameter]==> url: " + url + " & key=" + key, e);
        }
        return value;
    }


    /**
     * 请求处理并自动分配到子线程
     */
    public static void add(final KGRequest builder) {
        // build runs on the new thread, so the caller returns at once. The result shows up only
        // through the KGResponse that the chosen sender finishes.
        ThreadUtil.start(new Runnable() {
            @Override
            public void run() {
                handleRequest(builder.build());
            }
        });
    }


    /**
     * 请求处理,并在当前线程同步返回
     */
    static void addToCurrentThread(KGRequest builder) {
        // Blocks the calling thread through connect, upload and the status read. On the Android
        // main thread the platform throws NetworkOnMainThreadException on connect; the senders
        // catch it and report code -2.
        handleRequest(builder.build());
    }


    /**
     * 网络请求
     */
    private static void handleRequest(KGRequest builder) {
        // The content type must equal a KGRequest constant exactly. A POST with any other type, or
        // a method other than POST or GET, sends nothing, and no KGResponse is created or
        // finished.
        if ("POST".equals(builder.requestMethod)) {
            String contentType = builder.requestBody.contentType;

            if (KGRequest.TYPE_KEY_VALUE.equals(contentType)) {
                doRequestKeyAndValue(builder);
            } else if (KGRequest.TYPE_FORM_AND_FILES.equals(contentType)) {
                doPostKeyValueAndFiles(builder);
            } else if (KGRequest.TYPE_JSON.equals(contentType)) {
                doRequestJson(builder);
            }
        } else if ("GET".equals(builder.requestMethod)){
            doGet(builder);
        }
    }


    // Http请求

    /**
     * 进行 Http Post操作, 参数为 key=value 形式
     *
     * @param builder KGHttp Builder
     */
    private static void doRequestKeyAndValue(KGRequest builder) {
        String url = builder.url;
        HttpURLConnection conn;
        DataOutputStream outStream = null;
        OutputStream os = null;
        // The response is created before connecting, so the catch and finally blocks can always
        // fill it in and finish it.
        KGResponse response = new KGResponse();
        response.setRequest(builder);

        try {
            URL requestUrl = new URL(url);

            conn = (HttpURLConnection) requestUrl.openConnection();
            //设置超时时间
            conn.setReadTimeout(builder.timeout);
            conn.setConnectTimeout(builder.timeout);

            //设置请求方法
            conn.setRequestMethod(builder.requestMethod);
            //设置字符编码连接
            conn.setRequestProperty("Charset", UTF_8);
            // Asking for gzip means the body may arrive compressed; unzipInputStream checks
            // Content-Encoding and unwraps it.
            conn.setRequestProperty("accept-encoding", "gzip");
            conn.setRequestProperty("connection", "keep-alive");
            //允许输入输出流
            conn.setDoInput(true);
            conn.setDoOutput(true);
            //不允许使用缓存
            conn.setUseCaches(false);
            //设置链接类型
            conn.setRequestProperty("Content-Type", builder.requestBody.contentType);

            conn.setInstanceFollowRedirects(true);

            // Caller headers are applied after the defaults, so a header with the same name, such
            // as Content-Type, replaces the default. This has to happen before getOutputStream,
            // because request properties can't be set once the connection is open.
            addHeaders(conn, builder.headers);

            os = conn.getOutputStream();
            outStream = new DataOutputStream(os);// 发送请求参数

            ArrayList<String> params = builder.requestBody.params;

            if(params != null && !params.isEmpty()) {
                int lengthParams = params.size();
                StringBuilder baseBuilder = new StringBuilder(512);
                StringBuilder logBuilder = new StringBuilder(512)
                        .append("[KGHttp|doRequestKeyAndValue]==> url:\n")
                        .append(url)
                        .append("\nparams:\n");

                String key;
                String value;

                // Keys are written as given and only values are URL-encoded, so params
                // ["a","1","b","x y"] give the body "a=1&b=x+y". An odd-length list makes get(i +
                // 1) throw, and the request then ends with code -2.
                for (int i = 0; i < lengthParams; i += 2) {
                    key = params.get(i);
                    value = URLEncoder.encode(params.get(i + 1), UTF_8);

                    baseBuilder.append(key)
                            .append('=')
                            .append(value)
                            .append('&');

                    logBuilder.append(key)
                            .append('=')
                            .append(value)
                            .append('\n');
                }

                // Drops the trailing '&' left by the loop; the list is non-empty here, so there is
                // always one to drop.
                baseBuilder.setLength(baseBuilder.length() - 1);
                value = baseBuilder.toString();

                KGLog.d(_TAG, logBuilder.toString());

                //param = key=value&key=value&key=value
                outStream.writeBytes(value);
                outStream.flush();
            } else {
                // With no params an empty body is still sent, because the output stream is already
                // open.
                KGLog.d(_TAG, "[KGHttp|doRequestKeyAndValue]==> params is null & url:\n" + url);
            }

            // Reading the status code completes the request and waits for the reply, up to the
            // read timeout.
            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();

            response.setCode(code);
            response.setMessage(message);
            // The connection is not disconnected here; it goes to the response so the body can
            // still be read after this method returns. The streams closed in finally are only the
            // request-side ones.
            response.setConnection(conn);
        } catch (Exception e) {
            // Any failure, from a malformed URL to a timeout, is reported as code -2 with the
            // exception's message, which may be null.
            response.setCode(-2);
            response.setMessage(e.getLocalizedMessage());
        } finally {
            KGTools.closeIO(outStream, os);
            // finish runs on every path, success or failure, after the code and message are set.
            response.finish();
        }
    }



    /**
     * 二进制上传文件
     */
    private static void doPostKeyValueAndFiles(KGRequest builder) {
        String url = builder.url;
        //数据边界
        final String NEWLINE = "\r\n";
        // A fresh random UUID separates the parts of each request. It is declared in the
        // Content-Type header below and repeated before every part.
        final String BOUNDARY = UUID.randomUUID().toString();

        KGResponse response = new KGResponse();
        response.setRequest(builder);

        HttpURLConnection conn;
        DataOutputStream outStream = null;
        OutputStream os = null;

        try {
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();
            //设置超时时间
            conn.setReadTimeout(builder.timeout);
            conn.setConnectTimeout(builder.timeout);
            //设置请求方法
            conn.setRequestMethod(builder.requestMethod);
            //设置字符编码连接
            conn.setRequestProperty("Charset", UTF_8);
            //连接方式
            conn.setRequestProperty("connection", "keep-alive");
            //设置链接编码类型，是否可以上传文件
            conn.setRequestProperty("Content-Type", builder.requestBody.contentType + ";boundary=" + BOUNDARY);
            //允许输入输出流
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            //gzip编码
            conn.setRequestProperty("accept-encoding", "gzip");
            //分段
            conn.setChunkedStreamingMode(51200);

            conn.setInstanceFollowRedirects(true);

            addHeaders(conn, builder.headers);

            os = conn.getOutputStream();
            outStream = new DataOutputStream(os);// 发送请求参数

            StringBuilder baseBuilder;
            StringBuilder logBuilder;

            ArrayList<String> params = builder.requestBody.params;

            // A leading CRLF before the first delimiter forms an empty preamble, which multipart
            // parsers skip.
            outStream.write(NEWLINE.getBytes());

            //-----------------------------Params---------------------------//
            baseBuilder = new StringBuilder(1024);

            if(params != null && !params.isEmpty()) {
                logBuilder = new StringBuilder(1024)
                        .append("[KGHttp|doPostKeyValueAndFiles]==> url:\n")
                        .append(url)
                        .append("\nparams:\n");
                String key;
                String value;

                int size = params.size();

                baseBuilder.setLength(0);

                // Each text field becomes one part: its headers, the raw unencoded value and a
                // closing CRLF. All text parts are gathered in baseBuilder and written in one call
                // after the loop.
                for (int i = 0; i < size; i += 2) {
                    key = params.get(i);
                    value = params.get(i + 1);

                    baseBuilder.append("--").append(BOUNDARY).append(NEWLINE);
                    baseBuilder.append("Content-Disposition: form-data; name=\"")
                            .append(key).append('"').append(NEWLINE);
                    baseBuilder.append("Content-Type: text/plain; charset=").append(UTF_8).append(NEWLINE);
                    baseBuilder.append("Content-Transfer-Encoding: 8bit").append(NEWLINE);
                    baseBuilder.append(NEWLINE);
                    baseBuilder.append(value);
                    baseBuilder.append(NEWLINE);

                    logBuilder.append(key)
                            .append('=')
                            .append(value)
                            .append('\n');
                }

                outStream.write(baseBuilder.toString().getBytes());

                KGLog.d(_TAG, logBuilder.toString());
            } else {
                KGLog.i(_TAG, "[KGHttp|doPostKeyValueAndFiles] params is null & url:\n", url);
            }

            //-----------------------------FileParams---------------------------//
            ArrayList<Object> fileParams = builder.requestBody.fileParams;

            if(fileParams != null && !fileParams.isEmpty()) {
                byte[] buf = new byte[1024];
                int len;
                FileInputStream fis;
                String fileName;
                String key;
                Object fileObj;

                int size = fileParams.size();

                // Entries are key, file pairs, where the file is a File or a content Uri. An entry
                // of any other type is skipped entirely, and no part is written for its key.
                for (int i = 0; i < size; i += 2) {
                    key = (String) fileParams.get(i);
                    fileObj = fileParams.get(i + 1);

                    if (fileObj instanceof File) {
                        File file = (File) fileObj;

                        // baseBuilder is reused for each file part's header block and reset first,
                        // so the text parts above are not written a second time.
                        baseBuilder.setLength(0);

                        fileName = file.getName();

                        baseBuilder.append("--").append(BOUNDARY).append(NEWLINE);
                        // 文件参数名 && 文件名
                        baseBuilder.append("Content-Disposition: form-data; name=\"")
                                .append(key)
                                .append("\"; filename=\"");
                        baseBuilder.append(fileName);

                        baseBuilder.append('"').append(NEWLINE);

                        //content-type
                        baseBuilder.append("Content-Type: application/octet-stream; charset=")
                                .append(UTF_8).append(NEWLINE);
                        baseBuilder.append(NEWLINE);
                        //结束 content-type

                        outStream.write(baseBuilder.toString().getBytes());

                        // The file is copied 1024 bytes at a time straight into the chunked
                        // stream.
                        fis = new FileInputStream(file);

                        while ((len = fis.read(buf)) != -1) {
                            outStream.write(buf, 0, len);
                        }

                        outStream.write(NEWLINE.getBytes());
                        //结束 attach file

                        KGTools.closeIO(fis);
                        KGLog.v(_TAG, "[KGHttp|doPostKeyValueAndFiles] read file end: ", file);

                    } else if (fileObj instanceof Uri) {
                        Uri fileUri = (Uri) fileObj;

                        baseBuilder.setLength(0);

                        // The part's filename is the Uri's last path segment; when that is null,
                        // StringBuilder writes the text "null".
                        fileName = fileUri.getLastPathSegment();

                        baseBuilder.append("--").append(BOUNDARY).append(NEWLINE);
                        // 文件参数名 && 文件名
                        baseBuilder.append("Content-Disposition: form-data; name=\"")
                                .append(key)
                                .append("\"; filename=\"");
                        baseBuilder.append(fileName);

                        baseBuilder.append('"').append(NEWLINE);
                        //content-type
                        baseBuilder.append("Content-Type: application/octet-stream; charset=")
                                .append(UTF_8).append(NEWLINE);
                        baseBuilder.append(NEWLINE);
                        //结束 content-type
                        outStream.write(baseBuilder.toString().getBytes());


                        Context ctx = KGTools.getAppContext();
                        // The app context's content resolver opens the Uri read-only. If
                        // openFileDescriptor returns null or throws, the request ends with code
                        // -2.
                        ParcelFileDescriptor pfd = ctx.getContentResolver().openFileDescriptor(fileUri, "r");
                        fis = new FileInputStream(pfd.getFileDescriptor());

                        while ((len = fis.read(buf)) != -1) {
                            outStream.write(buf, 0, len);
                        }

                        outStream.write(NEWLINE.getBytes());
                        //结束 attach file

                        KGTools.closeIO(pfd, fis);
                        KGLog.v(_TAG, "[KGHttp|doPostKeyValueAndFiles] read file end: ", fileUri);
                    }
                }
            } else {
                KGLog.d(_TAG, "[KGHttp|doPostKeyValueAndFiles] fileParams is null");
            }

            // The closing delimiter, the boundary followed by two dashes, ends the multipart body
            // and must come after every part.
            outStream.write(("--" + BOUNDARY + "--" + NEWLINE).getBytes());
            outStream.flush();

            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();

            response.setCode(code);
            response.setMessage(message);
            response.setConnection(conn);
        } catch (Exception e) {
            response.setCode(-2);
            response.setMessage(e.getLocalizedMessage());
        } finally {
            KGTools.closeIO(outStream, os);
            response.finish();
        }
    }

    /**
     * 发送post请求,参数为json
     */
    private static void doRequestJson(KGRequest builder) {
        String url = builder.url;
        KGResponse response = new KGResponse();
        response.setRequest(builder);

        // Logs the full JSON body before connecting; StrUtil.length sizes the builder from the url
        // and JSON lengths.
        KGLog.d(_TAG, new StringBuilder(64 + StrUtil.length(url)
                + StrUtil.length(builder.requestBody.json)).append("[KGHttp|doRequestJson]==> ")
                .append("url:\n").append(url).append("\nparams:\n")
                .append(builder.requestBody.json).toString());

        HttpURLConnection conn;
        OutputStream outStream = null;

        try {
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setReadTimeout(builder.timeout);
            conn.setConnectTimeout(builder.timeout);
            conn.setRequestMethod(builder.requestMethod);
            conn.setRequestProperty("Charset", UTF_8);
            conn.setRequestProperty("accept-encoding", "gzip");
            conn.setRequestProperty("connection", "keep-alive");
            //允许输入输出流
            conn.setDoInput(true);
            conn.setDoOutput(true);
            //不允许使用缓存
            conn.setUseCaches(false);
            //设置文件类型
            conn.setRequestProperty("Content-Type", builder.requestBody.contentType);

            conn.setInstanceFollowRedirects(true);

            addHeaders(conn, builder.headers);

            //发送数据
            outStream = conn.getOutputStream();
            String json = builder.requestBody.json;
            byte[] temp;

            // A null or empty JSON string still sends the request, with a zero-length body.
            if (TextUtils.isEmpty(json)) {
                KGLog.d(_TAG, "[KGHttp|doRequestKeyAndValue]==> json is null & url:\n" + url);
                temp =  new byte[0];
            } else {
                temp = json.getBytes("UTF-8");
            }

            outStream.write(temp);
            outStream.flush();

            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();

            response.setCode(code);
            response.setMessage(message);
            response.setConnection(conn);
        } catch (Exception e) {
            response.setCode(-2);
            response.setMessage(e.getLocalizedMessage());
        } finally {
            KGTools.closeIO(outStream);
            response.finish();
        }
    }


    /**
     * get方法
     */
    private static void doGet(KGRequest builder) {
        KGResponse response = new KGResponse();
        response.setRequest(builder);

        try {
            StringBuilder connectUrlBuilder = new StringBuilder(builder.url);

            ArrayList<String> params = builder.requestBody.params;

            if (params != null && !params.isEmpty()) {
                connectUrlBuilder.append("?");
                int paramSize = params.size();
                String key;
                String value;

                for (int i = 0; i < paramSize; i += 2) {
                    key = params.get(i);
                    value = params.get(i + 1);

                    if(builder.isUseEncode) {
                        value = URLEncoder.encode(value, UTF_8);
                        connectUrlBuilder.append(key)
                                .append('=').append(value).append('&');
                    } else {
                        connectUrlBuilder.append(key)
                                .append('=').append(value).append('&');
                    }
                }

                // Removes the trailing '&'; with no params the url is used unchanged.
                connectUrlBuilder.setLength(connectUrlBuilder.length() - 1);
            }

            String connectUrl = connectUrlBuilder.toString();
            KGLog.d("[sdk-log-http|KGHttp|doGet]", connectUrl);

            URL requestUrl = new URL(connectUrl);

            // No body is written, so the connection opens when getResponseCode is called below,
            // after all headers are set.
            HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setRequestMethod(builder.requestMethod);
            conn.setConnectTimeout(builder.timeout);
            conn.setReadTimeout(builder.timeout);
            conn.setRequestProperty("Charset", UTF_8);
            conn.setUseCaches(false);
            conn.setRequestProperty("accept-encoding", "gzip");
            conn.setInstanceFollowRedirects(true);

            addHeaders(conn, builder.headers);

            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();

            response.setCode(code);
            response.setMessage(message);
            response.setConnection(conn);
        } catch (Exception e) {
            response.setCode(-2);
            response.setMessage(e.getLocalizedMessage());
        } finally {
            response.finish();
        }
    }


    /**
     * 返回指定网络解压后的输入流
     */
    static InputStream unzipInputStream(HttpURLConnection conn) {
        // HttpURLConnection throws from getInputStream for error statuses such as 404, so callers
        // get null then, just as they do on a network failure.
        InputStream inputStream;

        try {
            inputStream = conn.getInputStream();
        }
        catch (Exception e) {
            KGLog.d(_TAG, "[KGHttp | unzipInputStream] ==> get input stream failed:", e);

            return null;
        }

        String coding = conn.getContentEncoding();

        // The Content-Encoding check ignores case; any other encoding, or none, returns the stream
        // unchanged.
        if (coding != null && coding.toLowerCase().equals("gzip")) {
            KGLog.v(_TAG, "[KGHttp | unzipInputStream] ==> need unzip InputStream");

            try {
                // GZIPInputStream reads the gzip header in its constructor; if that fails, the
                // undecoded stream is returned instead.
                inputStream = new GZIPInputStream(inputStream);
            }
            catch (Exception e) {
                KGLog.d(_TAG, "[KGHttp | unzipInputStream] ==> unzip input stream failed:", e);
            }
        }
        return inputStream;
    }


    /**
     * headers 按 key, value 成对存放
     */
    private static void addHeaders(HttpURLConnection conn, ArrayList<String> headers) {
        // Headers are read as key, value pairs at even and odd indices. setRequestProperty
        // replaces an earlier value with the same name, so the last duplicate wins.
        if (headers != null && !headers.isEmpty()) {

            int headerSize = headers.size();

            for (int i = 0; i < headerSize; i += 2) {
                conn.setRequestProperty(headers.get(i), headers.get(i + 1));
            }
        }
    }

}
