/*
 * Adapts the TT ad SDK to the plugin interface. It reports TT_AD as its platform, starts the SDK
 * from the context and app id given to init, and builds the concrete splash, banner, interstitial,
 * full-screen video, reward video and native ad objects. Each factory first retries SDK start-up
 * while mInit is false, then returns null for a null activity or an empty position id. Only the
 * SDK's init callback sets mInit.
 */
package com.zeus.ads.tt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.entity.AdInitParams;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPluginAdapter;
import com.zeus.ads.api.rewardvideo.IRewardVideoAd;
import com.zeus.ads.api.splash.ISplashAd;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.log.api.LogUtils;

public class TTAd extends IAdPluginAdapter {

    private static final String TAG = TTAd.class.getName();

    private Context mContext;
    /**
     * True only after the SDK reports init success; a reported failure resets it, so the next
     * factory call tries again.
     */
    private boolean mInit;
    private String mAppId;

    @Override
    public AdPlatform getAdPlatform() {
        return AdPlatform.TT_AD;
    }

    @Override
    public void init(Context context, AdInitParams adInitParams) {
        LogUtils.i(TAG, "[tt ad plugin init] " + adInitParams);
        // With missing input nothing is stored, and mContext stays null, so every later initTT
        // call returns early.
        if (context == null || adInitParams == null) {
            return;
        }
        mContext = context;
        mAppId = adInitParams.getAppId();
        initTT();
    }

    private void initTT() {
        // Returns without doing anything when there is no context or the app id is empty, and
        // mInit then stays false.
        if (mContext == null || TextUtils.isEmpty(mAppId)) {
            return;
        }
        // The configuration takes the app's display name from AppUtils, follows ZeusSDK's debug
        // flag and turns off multi-process support; the callback only records the outcome in
        // mInit.
        TTAdSdk.init(mContext, new TTAdConfig.Builder().appId(mAppId)
                .useTextureView(true)
                .appName(AppUtils.getAppName(mContext))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(ZeusSDK.getInstance().isDebugMode())
                .directDownloadNetworkType(4, 5)
                .supportMultiProcess(false)
                .build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                LogUtils.i(TAG, "[tt ad sdk init success] ");
                mInit = true;
            }

            @Override
            public void fail(int code, String msg) {
                LogUtils.e(TAG, "[tt ad sdk init fail] code=" + code + ",msg=" + msg);
                mInit = false;
            }
        });
    }

    @Override
    public boolean isSupport(AdType adType) {
        // Returns true for exactly these six AdType values and false for any other.
        return adType == AdType.SPLASH || adType == AdType.BANNER || adType == AdType.INTERSTITIAL ||
                adType == AdType.FULLSCREEN_VIDEO || adType == AdType.VIDEO || adType == AdType.NATIVE;
    }

    @Override
    public ISplashAd createSplashAd(Activity activity, String posId, ViewGroup splashContainer,
                                    String splashIconId, String splashTextId) {
        // Init is retried on every factory call until success is reported, and the ad object is
        // still built even if init has not yet succeeded.
        if (!mInit) {
            initTT();
        }
        // Unlike the other factories, splash also needs a non-null container before an ad is
        // built.
        if (activity == null || TextUtils.isEmpty(posId) || splashContainer == null) {
            return null;
        }
        return new TTSplashAd(activity, posId, splashContainer);
    }

    @Override
    public IBannerAd createBannerAd(Activity activity, String posId, ViewGroup adContainer) {
        if (!mInit) {
            initTT();
        }
        if (activity == null || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new TTExpressBannerAd(activity, posId, adContainer);
    }

    @Override
    public IInterstitialAd createInterstitialAd(Activity activity, String posId) {
        if (!mInit) {
            initTT();
        }
        if (activity == null || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new TTExpressInterstitialAd(activity, posId);
    }

    @Override
    public IFullScreenVideoAd createFullScreenVideoAd(Activity activity, String posId) {
        if (!mInit) {
            initTT();
        }
        if (activity == null || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new TTFullScreenVideoAd(activity, posId);
    }

    @Override
    public IRewardVideoAd createRewardVideoAd(Activity activity, String posId) {
        if (!mInit) {
            initTT();
        }
        if (activity == null || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new TTRewardVideoAd(activity, posId);
    }

    @Override
    public INativeAd createNativeAd(Activity activity, String posId, int expectW, int expectH) {
        if (!mInit) {
            initTT();
        }
        if (activity == null || TextUtils.isEmpty(posId)) {
            return null;
        }
        // The expected width and height are handed to TTExpressNativeAd as given.
        return new TTExpressNativeAd(activity, posId, expectW, expectH);
    }

    @Override
    public void destroy() {

    }
}
