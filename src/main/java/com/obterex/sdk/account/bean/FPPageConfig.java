/*
 * Holds the five display settings of a page (a title, a prompt text, two button labels and a
 * background color) as plain getters and setters. The nested Builder starts from resource-string
 * defaults and a fixed color. It lets callers override any field through chained setters, then
 * copies every value into a fresh config in build().
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunResUtil;

public class FPPageConfig {

    /**
     * 界面标题文字
     */
    private String title;
    /**
     * 界面提示文字
     */
    private String pageConetnt;
    /**
     * 返回按钮的文字
     */
    private String btnOnetext;
    /**
     * 确认按钮的文字
     */
    private String btnTwotext;
    /**
     * 界面背景的颜色，Html的颜色 如 #CCCCCC
     */
    private String wholePageColor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPageConetnt() {
        return pageConetnt;
    }

    public void setPageConetnt(String pageConetnt) {
        this.pageConetnt = pageConetnt;
    }

    public String getBtnOnetext() {
        return btnOnetext;
    }

    public void setBtnOnetext(String btnOnetext) {
        this.btnOnetext = btnOnetext;
    }

    public String getBtnTwotext() {
        return btnTwotext;
    }

    public void setBtnTwotext(String btnTwotext) {
        this.btnTwotext = btnTwotext;
    }

    public String getWholePageColor() {
        return wholePageColor;
    }

    public void setWholePageColor(String wholePageColor) {
        this.wholePageColor = wholePageColor;
    }

    /**
     * Fluent builder: each setter stores one value and returns the same builder, so calls can be
     * chained, for example new Builder().setTitle(t).build().
     */
    public static class Builder{
        /**
         * 界面标题文字
         */
        private String title;
        /**
         * 界面提示文字
         */
        private String pageConetnt;
        /**
         * 返回按钮的文字
         */
        private String btnOnetext;
        /**
         * 确认按钮的文字
         */
        private String btnTwotext;
        /**
         * 界面背景的颜色，Html的颜色 如 #CCCCCC
         */
        private String wholePageColor;

        /**
         * Defaults are read from resource strings by key when the builder is constructed, so a
         * builder used without any setter still yields a fully filled config. The color default is
         * the literal string below, not a resource.
         */
        public Builder(){
            this.title = FunResUtil.getString("fp_account_ui__social_bind_cancel_tips");
            this.pageConetnt = FunResUtil.getString("fp_account_ui__delete_content");
            this.btnOnetext = FunResUtil.getString("fp_account_ui__social_bind_cancel");
            this.btnTwotext = FunResUtil.getString("fp_account_ui__delete_confirm");
            this.wholePageColor = "#00000000";
        }

        /**
         * Creates a new config on each call and copies all five fields into it, so one builder can
         * produce several configs and later setter calls do not change configs already built.
         */
        public FPPageConfig build(){
            FPPageConfig config = new FPPageConfig();
            config.setTitle(title);
            config.setPageConetnt(pageConetnt);
            config.setWholePageColor(wholePageColor);
            config.setBtnOnetext(btnOnetext);
            config.setBtnTwotext(btnTwotext);
            return config;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPageConetnt(String pageConetnt) {
            this.pageConetnt = pageConetnt;
            return this;
        }

        public Builder setBtnOnetext(String btnOnetext) {
            this.btnOnetext = btnOnetext;
            return this;
        }

        public Builder setBtnTwotext(String btnTwotext) {
            this.btnTwotext = btnTwotext;
            return this;
        }

        public Builder setWholePageColor(String wholePageColor) {
            this.wholePageColor = wholePageColor;
            return this;
        }
    }
}
