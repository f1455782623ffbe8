// Stand-in for the Huawei HMS Account SDK, for the example and tests; not the real SDK.
package com.huawei.hms.common;

public class ApiException extends Exception {
    private final int statusCode;

    /**
     * Takes the status code and text directly and puts them into the message as "code: text"; the
     * real ApiException is built from a Status object instead.
     */
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
