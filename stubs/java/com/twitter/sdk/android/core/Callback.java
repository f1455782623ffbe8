// Stand-in for the Twitter Kit SDK, for the example and tests; not the real SDK.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
