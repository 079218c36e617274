/*
 * Wraps the SDK's express interstitial ad behind IInterstitialAd, and reports ad events both to
 * the caller and to the analytics module. load() sends one ad request through TTAdNative. The
 * result arrives at mInteractionAdListener, which keeps the first ad, attaches
 * mAdInteractionListener and renders it. A successful render marks the ad loaded and notifies the
 * pending OnAdLoadListener. show() displays the cached ad, and the interaction callbacks report
 * show, click and close. The flags mLoading, mLoaded and mShowing decide what load() and show()
 * may do. After dismissal, the reward outcome is reported 500 ms later and a fresh load starts 800
 * ms later.
 */
package com.zeus.ads.tt;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.DimensUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

import java.util.List;

public class TTExpressInterstitialAd implements IInterstitialAd {

    private static final String TAG = TTExpressInterstitialAd.class.getName();

    /**
     * Shown as a toast in onAdShow, only when show() asked for a reward and the stored "adguide"
     * flag is true.
     */
    private static final String INTERSTITIAL_GUIDE_HINT = "点击广告才能获得奖励！";

    /**
     * Set by each show() call and read in onAdShow and onAdDismiss, so it applies to the ad shown
     * most recently.
     */
    private boolean mIsReward;

    private TTAdNative mTTAdNative;
    private IInterstitialAdListener mListener;
    private TTNativeExpressAd mTtNativeExpressAd;

    private Activity mActivity;

    /**
     * mLoaded is true from onRenderSuccess until show() or onAdShow. mShowing is true from
     * onAdShow until a click, a dismiss or destroy(). mOnReward is set by a click, cleared by
     * show(), and cleared again after the reward is reported.
     */
    private boolean mLoaded = false;
    private boolean mShowing = false;
    private boolean mOnReward = false;

    private String mPosId;

    /**
     * True while a request is in flight, which makes a second load() fail at once. It is cleared
     * by every outcome callback and by the timeout message.
     */
    private boolean mLoading = false;
    private Handler mHandler;

    private String mScene;

    /**
     * Marks that the outcome belongs to a load() request, so each request sends at most one
     * success or failure analytics event. Every outcome clears it.
     */
    private boolean mLoadingAd;
    /**
     * The caller waiting on the current request. Each outcome path calls it once and then nulls
     * it, so it is never told twice.
     */
    private OnAdLoadListener mOnAdLoadListener;

    private static final int LOADING_TIMEOUT = 1;

    public TTExpressInterstitialAd(Activity activity, String posId) {
        mActivity = activity;
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        mPosId = posId;
        // Runs on the main thread. The timeout only clears mLoading, so a stalled request stops
        // blocking new loads. The pending OnAdLoadListener is neither called nor cleared.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == LOADING_TIMEOUT) {
                    mLoading = false;
                }
            }
        };
    }

    @Override
    public void setAdListener(IInterstitialAdListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isReady() {
        boolean loaded = false;
        // isReady() is true only when no ad is on screen, destroy() has not run, and a rendered ad
        // is waiting.
        if (!mShowing && mTTAdNative != null && mTtNativeExpressAd != null && mLoaded) {
            loaded = true;
            LogUtils.d(TAG, "[tt interstitial ad is ready] " + true);
        }
        return loaded;
    }

    @Override
    public void load(OnAdLoadListener listener) {
        // mTTAdNative is set in the constructor and nulled only by destroy(), so null here means
        // this instance is destroyed.
        if (mTTAdNative != null) {
            // The checks run in a fixed order: an ad on screen rejects the call, then a rendered
            // cached ad answers at once without a new request, then an in-flight request rejects
            // it.
            if (mShowing) {
                LogUtils.w(TAG, "[tt interstitial ad is showing] ");
                if (listener != null) {
                    listener.onAdError(-1, "tt interstitial ad is showing");
                }
            } else if (mTtNativeExpressAd != null && mLoaded) {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            } else if (mLoading) {
                LogUtils.w(TAG, "[tt interstitial ad is loading] " + mPosId);
                if (listener != null) {
                    listener.onAdError(-1, "tt interstitial ad is loading");
                }
            } else {
                // mScene below comes from the last show() call, so it is null before the first
                // show.
                mOnAdLoadListener = listener;
                LogUtils.d(TAG, "[tt interstitial ad posId] " + mPosId);
                mLoadingAd = true;
                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.setEventName("sdk_request_ad");
                adsEventInfo.setScene(mScene);
                adsEventInfo.setAdType(AdType.INTERSTITIAL);
                adsEventInfo.setAdPlat(AdPlatform.TT_AD);
                adsEventInfo.setAdPosId(mPosId);
                ZeusAdsAnalytics.adEvent(adsEventInfo);
                // The express width is 600 px converted to dip using the app context. The height
                // is passed as 0, and one ad is requested.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(mPosId)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(DimensUtils.px2dip(ZeusSDK.getInstance().getContext(), 600), 0)
                        .setImageAcceptedSize(640, 320)
                        .build();
                // This call is asynchronous. The result comes back through mInteractionAdListener,
                // and render outcomes come through mAdInteractionListener.
                mTTAdNative.loadInteractionExpressAd(adSlot, mInteractionAdListener);
                if (mHandler != null) {
                    // The timeout is 8 * 1000 = 8000 ms. Any outcome callback removes this message
                    // first.
                    mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8 * 1000);
                }
                mLoading = true;
            }
        } else {
            LogUtils.e(TAG, "[tt interstitial ad is destroy] ");
            if (listener != null) {
                listener.onAdError(-1, "tt interstitial ad is destroy");
            }
        }
    }

    @Override
    public void show(String scene,boolean isReward) {
        // Scene and reward mode are stored before the readiness check, so later analytics events
        // and reward handling use these values even when no ad is shown.
        this.mScene = scene;
        this.mIsReward = isReward;
        if (mTTAdNative != null && mTtNativeExpressAd != null && mLoaded) {
            mOnReward = false;
            LogUtils.d(TAG, "[to show tt interstitial ad] ");
            if (mActivity != null) {
                mTtNativeExpressAd.showInteractionExpressAd(mActivity);
            }
            // mLoaded is cleared at once so isReady() turns false, and a second show() reports an
            // error until a new ad renders.
            mLoaded = false;
        } else {
            if (mListener != null) {
                mListener.onAdError(-1, "tt interstitial ad is not ready,please load first.");
            }
        }
    }

    @Override
    public void destroy() {
        // Nulling this makes later load(), show() and isReady() fail through their mTTAdNative
        // checks.
        mTTAdNative = null;
        if (mTtNativeExpressAd != null) {
            mTtNativeExpressAd.destroy();
            mTtNativeExpressAd = null;
        }
        // If destroy() runs while an ad is on screen, the caller still gets one close event.
        if (mShowing) {
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.TT_AD, mPosId);
            }
            mShowing = false;
        }
        if (mHandler != null) {
            // Drops any pending timeout so the handler does not outlive the instance.
            mHandler.removeCallbacksAndMessages(null);
        }
        mListener = null;
        mActivity = null;
    }

    private TTAdNative.NativeExpressAdListener mInteractionAdListener = new TTAdNative.NativeExpressAdListener() {
        @Override
        public void onError(int code, String msg) {
            LogUtils.e(TAG, "[tt interstitial ad onError] code=" + code + ",msg=" + msg);
            // The request has an outcome, so the pending timeout is cancelled.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdError(code, msg);
                mOnAdLoadListener = null;
            }
            if (mLoadingAd) {
                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.setEventName("sdk_request_ad_failed");
                adsEventInfo.setScene(mScene);
                adsEventInfo.setAdType(AdType.INTERSTITIAL);
                adsEventInfo.setAdPlat(AdPlatform.TT_AD);
                adsEventInfo.setAdPosId(mPosId);
                adsEventInfo.setMsg("code=" + code + ",msg=" + msg);
                ZeusAdsAnalytics.adEvent(adsEventInfo);
            }
            mLoadingAd = false;
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            LogUtils.d(TAG, "[tt interstitial ad onNativeExpressAdLoad] " + ads);
            // A null or empty list is handled like onError, but with code -1 and a fixed message.
            if (ads == null || ads.size() <= 0) {
                LogUtils.e(TAG, "[tt interstitial ad error] TTNativeExpressAd return data error");
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                mLoading = false;
                if (mOnAdLoadListener != null) {
                    mOnAdLoadListener.onAdError(-1, "TTNativeExpressAd return data error");
                    mOnAdLoadListener = null;
                }
                if (mLoadingAd) {
                    AdsEventInfo adsEventInfo = new AdsEventInfo();
                    adsEventInfo.setEventName("sdk_request_ad_failed");
                    adsEventInfo.setScene(mScene);
                    adsEventInfo.setAdType(AdType.INTERSTITIAL);
                    adsEventInfo.setAdPlat(AdPlatform.TT_AD);
                    adsEventInfo.setAdPosId(mPosId);
                    adsEventInfo.setMsg("tt interstitial ad load list is null.");
                    ZeusAdsAnalytics.adEvent(adsEventInfo);
                }
                mLoadingAd = false;
                return;
            }
            // Only the first ad is used, which matches setAdCount(1). The previous one is released.
            if (mTtNativeExpressAd != null) {
                mTtNativeExpressAd.destroy();
            }
            mTtNativeExpressAd = ads.get(0);
            // A null first element takes the same failure path as an empty list.
            if (mTtNativeExpressAd == null) {
                LogUtils.e(TAG, "[tt interstitial ad error] TTNativeExpressAd return data error");
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                mLoading = false;
                if (mOnAdLoadListener != null) {
                    mOnAdLoadListener.onAdError(-1, "TTNativeExpressAd return data error");
                    mOnAdLoadListener = null;
                }
                if (mLoadingAd) {
                    AdsEventInfo adsEventInfo = new AdsEventInfo();
                    adsEventInfo.setEventName("sdk_request_ad_failed");
                    adsEventInfo.setScene(mScene);
                    adsEventInfo.setAdType(AdType.INTERSTITIAL);
                    adsEventInfo.setAdPlat(AdPlatform.TT_AD);
                    adsEventInfo.setAdPosId(mPosId);
                    adsEventInfo.setMsg("tt interstitial ad load list is null.");
                    ZeusAdsAnalytics.adEvent(adsEventInfo);
                }
                mLoadingAd = false;
                return;
            }
            // The listener is attached before render(), so onRenderSuccess and onRenderFail reach
            // this instance.
            mTtNativeExpressAd.setExpressInteractionListener(mAdInteractionListener);
            // Only download-type ads get a download listener.
            if (mTtNativeExpressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                mTtNativeExpressAd.setDownloadListener(new TTDownloadListener());
            }
            // The ad counts as loaded only after onRenderSuccess, so the load listener waits for
            // the render result rather than the fetch.
            mTtNativeExpressAd.render();
        }
    };

    private TTNativeExpressAd.AdInteractionListener mAdInteractionListener = new TTNativeExpressAd.AdInteractionListener() {

        @Override
        public void onAdClicked(View view, int type) {
            // A click is what earns the reward: mOnReward set here decides, at dismissal, between
            // onAdReward and onAdRewardFailed.
            LogUtils.d(TAG, "[tt interstitial ad onAdClicked] ");
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.TT_AD, mPosId);
            }
            mOnReward = true;
            mShowing = false;
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.setEventName("click_ad");
            adsEventInfo.setScene(mScene);
            adsEventInfo.setAdType(AdType.INTERSTITIAL);
            adsEventInfo.setAdPlat(AdPlatform.TT_AD);
            adsEventInfo.setAdPosId(mPosId);
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onAdShow(View view, int type) {
            LogUtils.d(TAG, "[tt interstitial ad onAdShow] ");
            // Display also clears the timeout and the loading flags, so a late timeout message
            // cannot change the state.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            mLoaded = false;
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.TT_AD, mPosId);
            }
            // The hint is a toast shown after onAdShow has been passed on to the listener.
            if (mIsReward && ZeusStorageManager.getInstance().getBoolean("adguide")) {
                ToastUtils.showToast(INTERSTITIAL_GUIDE_HINT);
            }
            mShowing = true;
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.setEventName("show_ad");
            adsEventInfo.setScene(mScene);
            adsEventInfo.setAdType(AdType.INTERSTITIAL);
            adsEventInfo.setAdPlat(AdPlatform.TT_AD);
            adsEventInfo.setAdPosId(mPosId);
            ZeusAdsAnalytics.adEvent(adsEventInfo);

        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            LogUtils.e(TAG, "[tt interstitial ad onRenderFail] ");
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            if (mOnAdLoadListener != null) {
                // While a load is pending, a render failure goes to that load's caller. Otherwise
                // it goes to the ad listener, because no load() caller is waiting.
                mOnAdLoadListener.onAdError(-1, "onRenderFail");
                mOnAdLoadListener = null;
            } else if (mListener != null) {
                mListener.onAdError(-1, "onRenderFail");
            }
            if (mLoadingAd) {
                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.setEventName("sdk_request_ad_failed");
                adsEventInfo.setScene(mScene);
                adsEventInfo.setAdType(AdType.INTERSTITIAL);
                adsEventInfo.setAdPlat(AdPlatform.TT_AD);
                adsEventInfo.setAdPosId(mPosId);
                adsEventInfo.setMsg("onRenderFail");
                ZeusAdsAnalytics.adEvent(adsEventInfo);
            }
            mLoadingAd = false;
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            LogUtils.d(TAG, "[tt banner ad onRenderSuccess] " + view);
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            // From here, isReady() is true and load() answers at once until the ad is shown.
            mLoaded = true;
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdLoaded();
                mOnAdLoadListener = null;
            }
            if (mLoadingAd) {
                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.setEventName("sdk_request_ad_success");
                adsEventInfo.setScene(mScene);
                adsEventInfo.setAdType(AdType.INTERSTITIAL);
                adsEventInfo.setAdPlat(AdPlatform.TT_AD);
                adsEventInfo.setAdPosId(mPosId);
                ZeusAdsAnalytics.adEvent(adsEventInfo);
            }
            mLoadingAd = false;
        }

        @Override
        public void onAdDismiss() {
            LogUtils.d(TAG, "[tt interstitial ad onAdDismiss] ");
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.TT_AD, mPosId);
            }
            mShowing = false;
            // The reward is reported 500 ms after dismissal, and only in reward mode. For example,
            // with show(scene, true), a click and then a dismiss produce onAdReward. Without a
            // click they produce onAdRewardFailed. With isReward false, nothing is reported.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsReward) {
                        if (mOnReward) {
                            if (mListener != null) {
                                mListener.onAdReward(AdPlatform.TT_AD, mPosId);
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onAdRewardFailed(AdPlatform.TT_AD, mPosId);
                            }
                        }
                        mOnReward = false;
                    }
                }
            }, 500);
            // The ad is preloaded 800 ms after dismissal with no callback, so only analytics see
            // the outcome. If destroy() ran in between, load() just logs that the ad was
            // destroyed.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    load(null);
                }
            }, 800);
        }
    };
}
