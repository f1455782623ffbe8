// Stand-in for the LINE SDK, for the example and tests; not the real SDK.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    /**
     * Only three of the real codes; NETWORK_ERROR, INTERNAL_ERROR and AUTHENTICATION_AGENT_ERROR
     * never occur here.
     */
    SUCCESS,
    CANCEL,
    SERVER_ERROR
}
