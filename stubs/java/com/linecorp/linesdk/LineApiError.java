// Stand-in for the LINE SDK, for the example and tests; not the real SDK.
package com.linecorp.linesdk;

public class LineApiError {
    public static final LineApiError DEFAULT = new LineApiError(null);

    /**
     * Holds only a message; the real error also has an HTTP response code.
     */
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + message + "'}";
    }
}
