package com.obterex.sdk.file_upload;

public final class R {
    private R(){}
}
