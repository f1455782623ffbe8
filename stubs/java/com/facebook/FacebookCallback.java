// Stand-in for the Facebook SDK, for the example and tests; not the real SDK.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
