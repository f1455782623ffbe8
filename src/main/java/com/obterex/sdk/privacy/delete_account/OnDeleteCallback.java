/*
 * Codes come from DeleteCallbackManager: CODE_DELETED 1, CODE_NOT_DELETED 0.
 */
package com.obterex.sdk.privacy.delete_account;

/**
 * Result of the delete-account page, given when the page closes: 1 when the account was deleted.
 */
public interface OnDeleteCallback {
    void onResult(int code);
}
