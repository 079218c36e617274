/*
 * Stand-in for the TT ad SDK (an outside ad service that is not rebuilt here): the start
 * settings, kept as set.
 */
package com.bytedance.sdk.openadsdk;

import java.util.Arrays;

public class TTAdConfig {

    private final Builder mBuilder;

    private TTAdConfig(Builder builder) {
        mBuilder = builder;
    }

    String getAppId() {
        return mBuilder.mAppId;
    }

    boolean isDebug() {
        return mBuilder.mDebug;
    }

    @Override
    public String toString() {
        return "TTAdConfig{appId=" + mBuilder.mAppId + ", appName=" + mBuilder.mAppName + ", useTextureView="
                + mBuilder.mUseTextureView + ", titleBarTheme=" + mBuilder.mTitleBarTheme + ", allowShowNotify="
                + mBuilder.mAllowShowNotify + ", debug=" + mBuilder.mDebug + ", directDownloadNetworkType="
                + Arrays.toString(mBuilder.mDirectDownloadNetworkType) + ", supportMultiProcess="
                + mBuilder.mSupportMultiProcess + "}";
    }

    /**
     * Only appId and debug are read back, by TTAdSdk.init in this stub; the other settings appear
     * only in toString, while the TT SDK applies them when it starts.
     */
    public static class Builder {
        private String mAppId;
        private String mAppName;
        private boolean mUseTextureView;
        private int mTitleBarTheme;
        private boolean mAllowShowNotify;
        private boolean mDebug;
        private int[] mDirectDownloadNetworkType;
        private boolean mSupportMultiProcess;

        public Builder appId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder appName(String appName) {
            mAppName = appName;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            mUseTextureView = useTextureView;
            return this;
        }

        public Builder titleBarTheme(int titleBarTheme) {
            mTitleBarTheme = titleBarTheme;
            return this;
        }

        public Builder allowShowNotify(boolean allowShowNotify) {
            mAllowShowNotify = allowShowNotify;
            return this;
        }

        public Builder debug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            mDirectDownloadNetworkType = networkTypes;
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            mSupportMultiProcess = supportMultiProcess;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
