/*
 * A privacy module is given the config map and a listener. It reports the consent result through
 * onNext before the other modules run.
 */
package com.obterex.sdk.fpx.core.wrapper.privacy;

import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

import java.util.Map;

/**
 * Base of the privacy module; BaseWrapperManager.init asks it for consent before the other
 * modules are initialised.
 */
public abstract class PrivacyBaseWrapper extends BaseCoreWrapper {

    public abstract void init(Map<String, String> config, OnPrivacyWrapperListener listener);
}
