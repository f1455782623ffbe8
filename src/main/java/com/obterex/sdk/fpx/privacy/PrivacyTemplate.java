/*
 * Base for privacy plugins: subclasses load their config in attachBaseContext and supply a name
 * and version, which init, called first by overrides, logs.
 */
package com.obterex.sdk.fpx.privacy;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.privacy.OnPrivacyWrapperListener;

public abstract class PrivacyTemplate extends WrapperLifecycleTemplate {

    public abstract void attachBaseContext(Context context, String config);

    public void init(OnPrivacyWrapperListener listener) {
        FunLog.v("init privacy name:" + getName() + "  version:" + getVersion());
    }

    public abstract String getName();

    public abstract String getVersion();
}
