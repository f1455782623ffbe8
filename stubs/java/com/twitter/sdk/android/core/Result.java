// Stand-in for the Twitter Kit SDK, for the example and tests; not the real SDK.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
