/*
 * Callback that receives a wrapper name, a method name and a JSON payload.
 */
package com.obterex.sdk.fpx.core.base;

import org.json.JSONObject;

public interface onWrapperCallback {
    public void callback(String wrapperName, String methodName, JSONObject jsonObject);

}
