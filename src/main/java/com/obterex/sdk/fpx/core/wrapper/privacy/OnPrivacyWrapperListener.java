/*
 * Carries the user's consent choice back to the code that asked for it.
 */
package com.obterex.sdk.fpx.core.wrapper.privacy;

/**
 * Result of the privacy consent: agreed is true when the user accepted.
 */
public interface OnPrivacyWrapperListener {
    void onNext(boolean agreed);
}
