/*
 * Reads the sub channel code and the TT channel code from ID-value payloads in the installed APK
 * and caches each one the first time it is asked for. Both getters go through read, which finds
 * the APK through the app context's sourceDir and asks PayloadReader for the string stored under
 * the given id.
 */
package com.milavia.sdk.base.utils;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.walle.PayloadReader;

import java.io.File;

/**
 * 读取打包时写入 APK 签名块的渠道信息(UTF-8 字符串).
 */
public final class FunChannelReader {
    // Payload ids (chosen here, the packaging tool must use the same): 0x66750001 sub channel code, 0x66750002 TT channel code.
    private static final int ID_SUB_CHANNEL_CODE = 0x66750001;
    private static final int ID_TT_CHANNEL_CODE = 0x66750002;

    /**
     * Null means the value has not been read yet. read never returns null, so a missing code is
     * cached as "" and is not looked up again.
     */
    private static String sSubChannelCode;
    private static String sTTChannelCode;

    /**
     * @return 子渠道码，未写入时返回 ""
     */
    public static String getSubChannelCode() {
        // The installed APK does not change while the process runs, so the value is read once.
        if (sSubChannelCode == null) sSubChannelCode = read(ID_SUB_CHANNEL_CODE);
        return sSubChannelCode;
    }

    /**
     * @return 头条(TT)渠道码，未写入时返回 ""
     */
    public static String getTTChannelCode() {
        if (sTTChannelCode == null) sTTChannelCode = read(ID_TT_CHANNEL_CODE);
        return sTTChannelCode;
    }

    private static String read(int id) {
        String apk = FunSdk.getAppContext().getApplicationInfo().sourceDir;
        String value = TextUtils.isEmpty(apk) ? null : PayloadReader.getString(new File(apk), id);
        return TextUtils.isEmpty(value) ? "" : value;
    }
}
