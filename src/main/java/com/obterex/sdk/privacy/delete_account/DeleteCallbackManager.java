/*
 * A process-wide singleton shared by the delete-account pages and ShowHtmlView. A page registers
 * its callback before it opens and may mark success while it is open. Its close then hands the
 * outcome over exactly once.
 */
package com.obterex.sdk.privacy.delete_account;

/**
 * Holds the callback of the delete-account page that is open, and whether that page reported the
 * deletion. Every ShowHtmlView close calls callback(); a page opened without a callback (a plain
 * policy page) finds none and fires nothing.
 */
public final class DeleteCallbackManager {

    /**
     * These are the only two codes callback() ever passes on.
     */
    public static final int CODE_DELETED = 1;
    public static final int CODE_NOT_DELETED = 0;

    private static final DeleteCallbackManager sInstance = new DeleteCallbackManager();

    private OnDeleteCallback mDeleteCallback;
    private boolean mDeleteAccountSuccess;

    public static DeleteCallbackManager getInstance() {
        return sInstance;
    }

    private DeleteCallbackManager() {
    }

    /**
     * Registering also resets the success flag, so a flag left by an earlier page can't leak into
     * this one; a second registration before a close replaces the first callback, which then never
     * fires.
     */
    public synchronized void setDeleteCallback(OnDeleteCallback callback) {
        mDeleteCallback = callback;
        mDeleteAccountSuccess = false;
    }

    public synchronized void setDeleteAccountSuccess() {
        mDeleteAccountSuccess = true;
    }

    public synchronized boolean getDeleteAccountSuccessState() {
        return mDeleteAccountSuccess;
    }

    /**
     * Gives the pending callback 1 when the page reported the deletion, 0 otherwise, then clears
     * both, so the next page closed fires nothing.
     */
    public void callback() {
        OnDeleteCallback callback;
        boolean success;
        // Read and clear under the lock, but call outside it, so the callback runs without holding
        // the lock and two racing closes can't both get the same callback.
        synchronized (this) {
            callback = mDeleteCallback;
            success = mDeleteAccountSuccess;
            mDeleteCallback = null;
            mDeleteAccountSuccess = false;
        }
        // Null when nothing was registered or an earlier close already took it; in that case the
        // close is silent.
        if (callback != null) {
            callback.onResult(success ? CODE_DELETED : CODE_NOT_DELETED);
        }
    }
}
