// Shared switch of the sign-in SDK stand-ins (Google, Facebook, Twitter, LINE, Huawei), for the example and tests;
// not part of any real SDK. A test sets nextResult; the stand-in that completes the next sign-in reads it and
// puts it back to "success".
package com.obterex.stub;

public class SignInStandIns {
    public static String nextResult = "success"; // "cancel" or "fail"

    /** Returns the outcome for the sign-in that completes now, and resets it to "success". */
    public static synchronized String take() {
        String result = nextResult;
        nextResult = "success";
        return result;
    }
}
