/*
 * A FileProvider whose creation stores its context in FPTool, and also the Application when the
 * context is one, then logs version details. Its authority is built from the package name.
 */
package com.obterex.sdk.tool.provider;

import android.app.Application;

import androidx.core.content.FileProvider;

import com.obterex.sdk.tool.log.FunLog;
import com.obterex.sdk.tool.util.FPTool;

public class FPFileProvider extends FileProvider {

    private static final String AUTHORITY_PATH = ".fp.tools.files";

    @Override
    public boolean onCreate() {
        FPTool.setContext(getContext());
        FunLog.e("=tool=  PictureSelector  getContext:" + getContext().getClass());
        if (getContext() instanceof Application) {
            FPTool.setApplication((Application) getContext());
        }
        FunLog.logVersion("fp.tools", "1.12.0", "2.12.2", "52e5c926266b1182c77e7679f690c8fb5051df01");
        return super.onCreate();
    }

    public static String getAuthority() {
        // Relies on onCreate having set FPTool's context; for package com.example.app it returns
        // com.example.app.fp.tools.files.
        return FPTool.getContext().getPackageName() + AUTHORITY_PATH;
    }
}
