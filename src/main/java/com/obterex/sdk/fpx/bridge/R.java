package com.obterex.sdk.fpx.bridge;

public final class R {
    private R() {
    }
}
