/*
 * Single-method callback through which a KGRequest delivers its KGResponse.
 */
package com.lorlabex.tools.http;

/**
 * Gets the response of a KGRequest: on the main thread, or on the request's worker thread after backOnThread.
 */
public interface Callback {

    void onResponse(KGResponse response);
}
