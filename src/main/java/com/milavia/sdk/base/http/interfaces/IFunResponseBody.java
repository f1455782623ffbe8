/*
 * Response body readable as text, bytes or a stream; extending Closeable lets it sit in
 * try-with-resources.
 */
package com.milavia.sdk.base.http.interfaces;

import java.io.Closeable;
import java.io.InputStream;

/**
 * 响应体
 */
public interface IFunResponseBody extends Closeable {

    long contentLength();

    String contentType();

    String string();

    byte[] bytes();

    InputStream byteStream();

    @Override
    void close();
}
