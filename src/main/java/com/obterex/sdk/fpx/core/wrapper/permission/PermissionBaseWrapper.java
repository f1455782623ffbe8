/*
 * Fixes the contract for the permission module: it gets the merged permission list plus a
 * listener. It must call onComplete once, after the permissions are handled, so that the other
 * modules are initialised.
 */
package com.obterex.sdk.fpx.core.wrapper.permission;

import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

import java.util.List;

/**
 * Base of the permission module (loaded by name, see WrapperConstant.permission.WRAPPER_CLASS).
 * It gets the permissions all modules asked for and reports back once they are handled, after
 * which the other modules are initialised.
 */
public abstract class PermissionBaseWrapper extends BaseCoreWrapper {

    /**
     * The permissions list is whatever the modules' providerPermission calls returned, and it may
     * be empty.
     */
    public abstract void init(List<PermissionInfo> permissions, OnPermissionCompleteListener listener);

    public interface OnPermissionCompleteListener {
        void onComplete();
    }
}
