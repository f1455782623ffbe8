/*
 * Plain mutable holder; both fields are public and start as null.
 */
package com.obterex.sdk.account.view.user_center.item;

/**
 * Row model for a settings entry: title text and icon path/URL for ImgLoader.
 */
public class SettingData {
    public String title;
    public String icon;
}
