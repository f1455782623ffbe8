// Stand-in for the LINE SDK, for the example and tests; not the real SDK.
package com.linecorp.linesdk.internal;

import android.content.Intent;

public class LoginDelegateImpl {
    private LoginHandler loginHandler;

    public void setLoginHandler(LoginHandler loginHandler) {
        this.loginHandler = loginHandler;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return loginHandler.onActivityResult(requestCode, resultCode, data);
    }
}
