/*
 * Only the code and message are taken at construction; everything else, data included, comes from
 * PushResult unchanged.
 */
package com.obterex.sdk.privacy;

import com.obterex.sdk.push.fcm.PushResult;

/**
 * Result of a privacy server call (code / msg / data); the same shape as PushResult, whose fields
 * and toString it keeps.
 */
public class FPPrivacyResult<T> extends PushResult<T> {

    public FPPrivacyResult(int code, String msg) {
        super(code, msg);
    }
}
