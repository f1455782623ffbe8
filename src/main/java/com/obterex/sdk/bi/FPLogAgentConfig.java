/*
 * Holds the analytics agent's settings: server URL, app id and key, storage and batch limits,
 * timing values and channel ids, filled in through the nested Builder. FunLogAgent keeps the built
 * instance and BIReport reads it on every send. BIReport puts the URL and app id in the request
 * URL and the key in the signature, uses the report size as the periodic batch count and uses the
 * report time as the delay between periodic runs.
 */
package com.obterex.sdk.bi;

public class FPLogAgentConfig {
    /**
     * pkgChannel 渠道号
     */
    private String mPkgChannel;
    /**
     * 中心分发游戏ID
     */
    private String LogAgentAppId;
    /**
     * 中心分发游戏Key
     */
    private String LogAgentAppKey;
    /**
     * 中心分发游戏域名
     */
    private String LogAgentUrl;
    /**
     * 存库最大值
     */
    private int LogAgentMaxSize;
    /**
     * 一次 上报最大值
     */
    private int LogAgentReportSize;
    /**
     * 上报周期
     */
    private int LogAgentReportTime;
    /**
     * 上报心跳间隔
     */
    private int LogAgentHeartbeatInterval;

    private String mChannelId;
    private String mSubChannelId;

    public String getPkgChannel() {
        return mPkgChannel;
    }

    public void setPkgChannel(String pkgChannel) {
        this.mPkgChannel = pkgChannel;
    }


    /**
     * BIReport puts this value both in the app_id query parameter and at the start of the
     * signature input.
     */
    public String getLogAgentAppId() {
        return LogAgentAppId;
    }

    public void setLogAgentAppId(String logAgentAppId) {
        LogAgentAppId = logAgentAppId;
    }

    /**
     * Used only inside the md5 signature input; BIReport never sends it as a query parameter.
     */
    public String getLogAgentAppKey() {
        return LogAgentAppKey;
    }

    public void setLogAgentAppKey(String logAgentAppKey) {
        LogAgentAppKey = logAgentAppKey;
    }

    /**
     * BIReport appends /log and the query string directly to this value, so a trailing slash here
     * would produce a double slash.
     */
    public String getLogAgentUrl() {
        return LogAgentUrl;
    }

    public void setLogAgentUrl(String logAgentUrl) {
        LogAgentUrl = logAgentUrl;
    }

    public int getLogAgentMaxSize() {
        return LogAgentMaxSize;
    }

    public void setLogAgentMaxSize(int logAgentMaxSize) {
        LogAgentMaxSize = logAgentMaxSize;
    }

    /**
     * Passed to getLastEvent as the number of stored events a periodic run sends at once.
     */
    public int getLogAgentReportSize() {
        return LogAgentReportSize;
    }

    public void setLogAgentReportSize(int logAgentReportSize) {
        LogAgentReportSize = logAgentReportSize;
    }

    /**
     * Used as the postDelayed delay, so it is in milliseconds; 0 schedules the next periodic run
     * with no delay.
     */
    public int getLogAgentReportTime() {
        return LogAgentReportTime;
    }

    public void setLogAgentReportTime(int logAgentReportTime) {
        LogAgentReportTime = logAgentReportTime;
    }

    public int getLogAgentHeartbeatInterval() {
        return LogAgentHeartbeatInterval;
    }

    public void setLogAgentHeartbeatInterval(int logAgentHeartbeatInterval) {
        LogAgentHeartbeatInterval = logAgentHeartbeatInterval;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    public String getChannelId() {
        return this.mChannelId;
    }

    public void setSubChannelId(String subChannelId) {
        this.mSubChannelId = subChannelId;
    }

    public String getSubChannelId() {
        return this.mSubChannelId;
    }

    /**
     * Each setter stores one value and returns the same Builder so calls can be chained. Nothing
     * is checked until build, and build checks only for null strings.
     */
    public static class Builder {
        /**
         * pkgChannel 渠道号
         */
        private String pkgChannel;
        /**
         * 中心分发游戏ID
         */
        private String LogAgentAppId;
        /**
         * 中心分发游戏Key
         */
        private String LogAgentAppKey;
        /**
         * 中心分发游戏域名
         */
        private String LogAgentUrl;
        /**
         * 存库最大值
         */
        private int LogAgentMaxSize;
        /**
         * 一次 上报最大值
         */
        private int LogAgentReportSize;
        /**
         * 上报周期
         */
        private int LogAgentReportTime;
        /**
         * 上报心跳间隔
         */
        private int LogAgentHeartbeatInterval;

        private String channelId;
        private String subChannelId;

        public Builder setLogAgentAppId(String logAgentAppId) {
            LogAgentAppId = logAgentAppId;
            return this;
        }

        public Builder setLogAgentAppKey(String logAgentAppKey) {
            LogAgentAppKey = logAgentAppKey;
            return this;
        }

        public Builder setLogAgentUrl(String logAgentUrl) {
            LogAgentUrl = logAgentUrl;
            return this;
        }

        public Builder setLogAgentMaxSize(int logAgentMaxSize) {
            LogAgentMaxSize = logAgentMaxSize;
            return this;
        }

        public Builder setLogAgentReportSize(int logAgentReportSize) {
            LogAgentReportSize = logAgentReportSize;
            return this;
        }

        public Builder setLogAgentReportTime(int logAgentReportTime) {
            LogAgentReportTime = logAgentReportTime;
            return this;
        }

        public Builder setLogAgentHeartbeatInterval(int logAgentHeartbeatInterval) {
            LogAgentHeartbeatInterval = logAgentHeartbeatInterval;
            return this;
        }

        public Builder setPkgChannel(String pkgChannel) {
            this.pkgChannel = pkgChannel;
            return this;
        }

        public Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setSubChannelId(String subChannelId) {
            this.subChannelId = subChannelId;
            return this;
        }

        /**
         * Each call creates a new config from the current Builder values, so later setter calls do
         * not change configs already built.
         */
        public FPLogAgentConfig build() {
            FPLogAgentConfig config = new FPLogAgentConfig();
            // App id, key and URL are copied only when non-null; otherwise the new config keeps
            // its default null.
            if (LogAgentAppId != null)
                config.setLogAgentAppId(LogAgentAppId);
            if (LogAgentAppKey != null)
                config.setLogAgentAppKey(LogAgentAppKey);
            if (LogAgentUrl != null)
                config.setLogAgentUrl(LogAgentUrl);
            // Int settings are copied as they are, so any value that was never set arrives as 0.
            config.setLogAgentMaxSize(LogAgentMaxSize);
            config.setLogAgentReportSize(LogAgentReportSize);
            config.setLogAgentReportTime(LogAgentReportTime);
            config.setLogAgentHeartbeatInterval(LogAgentHeartbeatInterval);
            // Channel values are copied even when null.
            config.setPkgChannel(pkgChannel);
            config.setChannelId(channelId);
            config.setSubChannelId(subChannelId);

            return config;
        }
    }
}
