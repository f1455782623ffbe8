package com.milavia.sdk.fun_base;

public final class R {
    private R() {
    }
}
