/*
 * Holds the default privacy policy and user agreement paths, both initially empty.
 */
package com.obterex.sdk.fpx.privacy;

public class Config {
    public String defaultPrivacyPolicy = "";
    public String defaultUserAgreement= "";
}
