/*
 * Turns a FunHttpException into a FunResult. It uses the server's own code and msg when the error
 * body looks like a JSON object, and a generic HTTP error otherwise.
 */
package com.obterex.sdk.fpx.core.http;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

public final class FunApiError {
    // 成功
    public static final int OK = 0;

    // 请求参数错误
    public static final int HTTP_400 = 400;

    // 签名错误
    public static final int HTTP_403 = 403;

    // 服务器内部错误
    public static final int HTTP_500 = 500;

    // http error
    public static final int E_HTTP_ERROR = 101000;

    /* 是否解析过的返回值异常。返回值异常会导致可解析的json错误信息内容 */
    public static boolean isParseErr(FunHttpException e) {
        // 状态码
        int code = e.httpCode();

        // Only statuses 400, 403 and 500 count, and the body must start with { and end with }. A
        // 404 with a JSON body still counts as a plain HTTP error.
        return (code == HTTP_400 || code == HTTP_403 || code == HTTP_500)
                && (e.bodyString() != null
                && e.bodyString().startsWith("{")
                && e.bodyString().endsWith("}")
        );
    }


    public static <T> FunResult<T> handleFailureResponse(FunHttpException e) {
        FunResult<T> result = new FunResult<>();
        if (isParseErr(e)) {
            JSONObject body = e.response().bodyJson();
            result.code = FunJson.optInt(body, "code");
            result.msg = FunJson.optString(body, "msg");
        }
        else {
            // Every other failure gets E_HTTP_ERROR, with httpInfo as the message.
            result.code = E_HTTP_ERROR;
            result.msg = e.httpInfo();
        }

        return result;
    }


}
