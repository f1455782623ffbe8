/*
 * Logs this module's name and version strings through FunLog, discarding any Throwable the logging
 * call raises.
 */
package com.obterex.sdk.file_upload;

import com.milavia.sdk.base.log.FunLog;

public final class Version {
    public static void print() {
        try {
            FunLog.logVersion("fp.file-upload", "1.15.0", "2.17.0", "56c2a8bda3179516f1e1406c24343c34acd0e4e4");
        } catch (Throwable ignored) {
        }
    }
}
