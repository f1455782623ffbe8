// Stand-in for the LINE SDK, for the example and tests; not the real SDK.
package com.linecorp.linesdk;

import com.linecorp.linesdk.auth.LineLoginResult;

public interface LoginListener {
    void onLoginSuccess(LineLoginResult result);

    void onLoginFailure(LineLoginResult result);
}
