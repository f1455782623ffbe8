// Stand-in for the Facebook SDK, for the example and tests; not the real SDK.
package com.facebook;

/**
 * Empty here; the real GraphResponse also carries the JSON object, the raw response and any
 * request error.
 */
public class GraphResponse {
    GraphResponse() {
    }
}
