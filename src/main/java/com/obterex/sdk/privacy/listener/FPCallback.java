/*
 * A single boolean outcome; as a one-method interface it can take a lambda.
 */
package com.obterex.sdk.privacy.listener;

/**
 * Consent result of FPPrivacy.openPrivacy: true when the user agreed. Called on the UI thread.
 */
public interface FPCallback {
    void onResult(boolean result);
}
