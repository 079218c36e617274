/*
 * Wraps one full-screen video placement of the bytedance ad SDK behind IFullScreenVideoAd, keeping
 * load and show state in flags that the public methods and the SDK callbacks share. load() builds
 * an AdSlot and asks TTAdNative for an ad. The load callback stores the returned ad and sets
 * mLoaded, which isReady() and show() check. show() hands the ad to the SDK and drops the
 * reference. The interaction callbacks report show, click, finish and close to the caller's
 * listener and to analytics, then request the next ad after a close. destroy() must be the last
 * call, since it nulls the native loader and every later load fails.
 */
package com.zeus.ads.tt;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

public class TTFullScreenVideoAd implements IFullScreenVideoAd {
    private static final String TAG = TTFullScreenVideoAd.class.getName();
    /**
     * The only message code the handler acts on; it marks a request that has gone 8 seconds
     * without a callback.
     */
    private static final int LOADING_TIMEOUT = 1;

    private Activity mActivity;
    private String mPosId;
    /**
     * Screen size in pixels taken once at construction and sent as the accepted image size of
     * every request; it is not refreshed later.
     */
    private int mWindowWidth;
    private int mWindowHeight;
    private IFullScreenVideoAdListener mListener;
    /**
     * Null after destroy(); load() checks it to refuse further requests.
     */
    private TTAdNative mTTAdNative;
    /**
     * Set by onFullScreenVideoAdLoad and cleared by show() or destroy(), so each loaded ad is
     * shown at most once.
     */
    private com.bytedance.sdk.openadsdk.TTFullScreenVideoAd mTTFullScreenVideoAd;
    /**
     * True from a successful load until show() or onAdShow; together with mTTFullScreenVideoAd it
     * decides isReady().
     */
    private boolean mLoaded = false;
    /**
     * True from onAdShow until onAdClose, onSkippedVideo or destroy(); while it is set, isReady()
     * is false and load() refuses.
     */
    private boolean mShowing = false;
    /**
     * Last scene passed to show() and copied into every analytics event, so load events carry the
     * previous show's scene, or null before the first show.
     */
    private String mScene;
    /**
     * Blocks overlapping requests; either load callback, onAdShow or the timeout message clears
     * it.
     */
    private boolean mLoading = false;
    /**
     * Listener of the request in flight, called once and then cleared; when it is null, load
     * errors go to mListener instead.
     */
    private OnAdLoadListener mOnAdLoadListener;
    /**
     * Set only by load(), so the success and failure events are logged once per request made here.
     */
    private boolean mLoadingAd;

    private Handler mHandler;

    public TTFullScreenVideoAd(Activity activity, String posId) {
        mActivity = activity;
        mPosId = posId;
        mWindowWidth = activity.getResources().getDisplayMetrics().widthPixels;
        mWindowHeight = activity.getResources().getDisplayMetrics().heightPixels;

        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());

        // Main-looper handler used only for the load timeout. After 8000 ms without a callback it
        // clears mLoading so load() may request again, but it does not call the waiting listener.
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
    public void setAdListener(IFullScreenVideoAdListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isReady() {
        if (!mShowing && mTTFullScreenVideoAd != null && mLoaded) {
            LogUtils.d(TAG, "[tt fullscreen video ad is ready] " + true);
            return true;
        }
        return false;
    }

    /**
     * Answers at once when an ad is showing (error), already loaded (success) or still loading
     * (error). Otherwise it records the listener, logs a request event, sends the request and arms
     * the timeout. For example, two calls in a row give the second one error -1 "is loading" until
     * a callback or the 8 s timeout clears the flag.
     */
    @Override
    public void load(OnAdLoadListener listener) {
        if (mTTAdNative != null) {
            if (mShowing) {
                LogUtils.w(TAG, "[tt fullscreen video ad is showing] ");
                if (listener != null) {
                    listener.onAdError(-1, "tt fullscreen video ad is showing");
                }
                return;
            }
            if (mTTFullScreenVideoAd != null && mLoaded) {
                if (listener != null) {
                    listener.onAdLoaded();
                }
                return;
            }
            if (mLoading) {
                LogUtils.w(TAG, "[tt fullscreen video ad is loading] " + mPosId);
                if (listener != null) {
                    listener.onAdError(-1, "tt fullscreen video ad is loading");
                }
                return;
            }
            mOnAdLoadListener = listener;
            LogUtils.d(TAG, "[tt fullscreen video ad posId] " + mPosId);
            mLoadingAd = true;

            AdsEventInfo adEventInfo = new AdsEventInfo();
            adEventInfo.setEventName("sdk_request_ad");
            adEventInfo.setScene(mScene);
            adEventInfo.setAdType(AdType.FULLSCREEN_VIDEO);
            adEventInfo.setAdPlat(AdPlatform.TT_AD);
            adEventInfo.setAdPosId(mPosId);
            ZeusAdsAnalytics.adEvent(adEventInfo);

            // Orientation is 2 for a landscape game and 1 otherwise; the accepted image size is
            // the full screen captured in the constructor.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(mWindowWidth, mWindowHeight)
                    .setOrientation(ZeusSDK.getInstance().isLandscapeGame() ? 2 : 1)
                    .build();
            mTTAdNative.loadFullScreenVideoAd(adSlot, mFullScreenVideoAdListener);
            if (mHandler != null) {
                // Every callback removes this message, so it only fires when the SDK stays silent
                // for 8 seconds.
                mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8000);
            }
            mLoading = true;
        } else {
            LogUtils.e(TAG, "[tt fullscreen video ad is destroy] ");
            if (listener != null) {
                listener.onAdError(-1, "tt fullscreen video ad is destroy");
            }
        }
    }

    /**
     * The scene is recorded before the readiness check, so even a failed show changes the scene
     * used by later events. Dropping the ad reference right after showing keeps isReady() false
     * until the next load completes.
     */
    @Override
    public void show(String scene) {
        mScene = scene;
        if (mTTAdNative != null && mTTFullScreenVideoAd != null && mLoaded) {
            LogUtils.d(TAG, "[to show tt fullscreen video ad] ");
            if (mActivity != null) {
                mTTFullScreenVideoAd.showFullScreenVideoAd(mActivity);
                mTTFullScreenVideoAd = null;
            }
            mLoaded = false;
        } else if (mListener != null) {
            mListener.onAdError(-1, "tt fullscreen video ad is not ready,please load first.");
        }
    }

    /**
     * Leaves the object unusable: load() then reports "is destroy", and show() fails the readiness
     * check. A close is sent here if an ad is on screen, because the SDK's own onAdClose would
     * later find mListener null.
     */
    @Override
    public void destroy() {
        mTTAdNative = null;
        if (mTTFullScreenVideoAd != null) {
            mTTFullScreenVideoAd = null;
        }
        if (mShowing) {
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.TT_AD, mPosId);
            }
            mShowing = false;
        }
        if (mHandler != null) {
            // Passing null removes every message, which cancels a pending load timeout.
            mHandler.removeCallbacksAndMessages(null);
        }
        mListener = null;
        mActivity = null;
    }

    /**
     * Load callbacks from TTAdNative. Each one cancels the timeout and clears mLoading, answers
     * the pending load listener once, and logs a result event only for requests started by load().
     */
    private TTAdNative.FullScreenVideoAdListener mFullScreenVideoAdListener =
            new TTAdNative.FullScreenVideoAdListener() {
                // A failure goes to the pending load listener when there is one, otherwise to the
                // ad listener. So the reload that onAdClose starts with a null listener reports
                // its error through mListener.
                @Override
                public void onError(int code, String msg) {
                    LogUtils.e(TAG, "[tt fullscreen video ad onError] " + "code=" + code + ",msg=" + msg);
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    mLoading = false;
                    if (mOnAdLoadListener != null) {
                        mOnAdLoadListener.onAdError(code, msg);
                        mOnAdLoadListener = null;
                    } else if (mListener != null) {
                        mListener.onAdError(code, msg);
                    }
                    if (mLoadingAd) {
                        AdsEventInfo adEventInfo = new AdsEventInfo();
                        adEventInfo.setEventName("sdk_request_ad_failed");
                        adEventInfo.setScene(mScene);
                        adEventInfo.setAdType(AdType.FULLSCREEN_VIDEO);
                        adEventInfo.setAdPlat(AdPlatform.TT_AD);
                        adEventInfo.setAdPosId(mPosId);
                        adEventInfo.setMsg("code=" + code + ",msg=" + msg);
                        ZeusAdsAnalytics.adEvent(adEventInfo);
                    }
                    mLoadingAd = false;
                }

                // The ad is stored, its download bar hidden, and its interaction and download
                // listeners attached before it is marked loaded. A show() called from onAdLoaded
                // therefore finds a fully wired ad.
                @Override
                public void onFullScreenVideoAdLoad(com.bytedance.sdk.openadsdk.TTFullScreenVideoAd ttFullScreenVideoAd) {
                    LogUtils.d(TAG, "[tt fullscreen video ad onFullScreenVideoAdLoad] ");
                    mTTFullScreenVideoAd = ttFullScreenVideoAd;
                    mTTFullScreenVideoAd.setShowDownLoadBar(false);
                    mTTFullScreenVideoAd.setFullScreenVideoAdInteractionListener(mFullScreenVideoAdInteractionListener);
                    mTTFullScreenVideoAd.setDownloadListener(new TTDownloadListener());
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    mLoading = false;
                    mLoaded = true;
                    if (mOnAdLoadListener != null) {
                        mOnAdLoadListener.onAdLoaded();
                        mOnAdLoadListener = null;
                    }
                    if (mLoadingAd) {
                        AdsEventInfo adEventInfo = new AdsEventInfo();
                        adEventInfo.setEventName("sdk_request_ad_success");
                        adEventInfo.setScene(mScene);
                        adEventInfo.setAdType(AdType.FULLSCREEN_VIDEO);
                        adEventInfo.setAdPlat(AdPlatform.TT_AD);
                        adEventInfo.setAdPosId(mPosId);
                        ZeusAdsAnalytics.adEvent(adEventInfo);
                    }
                    mLoadingAd = false;
                }

                // Both caching callbacks only log; readiness is set when the ad loads, not when
                // the video is cached.
                @Override
                public void onFullScreenVideoCached() {
                    LogUtils.d(TAG, "[tt fullscreen video ad onFullScreenVideoCached] ");
                }

                @Override
                public void onFullScreenVideoCached(com.bytedance.sdk.openadsdk.TTFullScreenVideoAd ttFullScreenVideoAd) {
                    LogUtils.d(TAG, "[tt fullscreen video ad onFullScreenVideoCached] ");
                }
            };

    /**
     * Playback callbacks of the shown ad, passed on to mListener with the platform and position id
     * and mirrored as analytics events.
     */
    private com.bytedance.sdk.openadsdk.TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
            mFullScreenVideoAdInteractionListener =
            new com.bytedance.sdk.openadsdk.TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                // Cancels any leftover timeout, clears the loaded flag and sets mShowing after
                // notifying the listener, so isReady() stays false and load() refuses for the
                // whole playback.
                @Override
                public void onAdShow() {
                    LogUtils.d(TAG, "[tt fullscreen video ad onAdShow] ");
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    mLoading = false;
                    mLoaded = false;
                    if (mListener != null) {
                        mListener.onAdShow(AdPlatform.TT_AD, mPosId);
                    }
                    mShowing = true;

                    AdsEventInfo adEventInfo = new AdsEventInfo();
                    adEventInfo.setEventName("show_ad");
                    adEventInfo.setScene(mScene);
                    adEventInfo.setAdType(AdType.FULLSCREEN_VIDEO);
                    adEventInfo.setAdPlat(AdPlatform.TT_AD);
                    adEventInfo.setAdPosId(mPosId);
                    ZeusAdsAnalytics.adEvent(adEventInfo);
                }

                @Override
                public void onAdVideoBarClick() {
                    LogUtils.d(TAG, "[tt fullscreen video ad onAdVideoBarClick] ");
                    if (mListener != null) {
                        mListener.onAdClick(AdPlatform.TT_AD, mPosId);
                    }

                    AdsEventInfo adEventInfo = new AdsEventInfo();
                    adEventInfo.setEventName("click_ad");
                    adEventInfo.setScene(mScene);
                    adEventInfo.setAdType(AdType.FULLSCREEN_VIDEO);
                    adEventInfo.setAdPlat(AdPlatform.TT_AD);
                    adEventInfo.setAdPosId(mPosId);
                    ZeusAdsAnalytics.adEvent(adEventInfo);
                }

                // After a close, a new ad is requested 500 ms later with no load listener, so the
                // next show() can succeed without an explicit load. A failure of that request
                // reaches mListener, while a success only sets the ready state.
                @Override
                public void onAdClose() {
                    LogUtils.d(TAG, "[tt fullscreen video ad onAdClose] ");
                    if (mListener != null) {
                        mListener.onAdClose(AdPlatform.TT_AD, mPosId);
                    }
                    mShowing = false;
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            load(null);
                        }
                    }, 500L);
                }

                // Reports the finish as onVideoPlayFinish and a play_finish event; unlike
                // onAdClose, it leaves mShowing set.
                @Override
                public void onVideoComplete() {
                    LogUtils.d(TAG, "[tt fullscreen video ad onVideoComplete] ");
                    if (mListener != null) {
                        mListener.onVideoPlayFinish(AdPlatform.TT_AD, mPosId);
                    }

                    AdsEventInfo adEventInfo = new AdsEventInfo();
                    adEventInfo.setEventName("play_finish");
                    adEventInfo.setScene(mScene);
                    adEventInfo.setAdType(AdType.FULLSCREEN_VIDEO);
                    adEventInfo.setAdPlat(AdPlatform.TT_AD);
                    adEventInfo.setAdPosId(mPosId);
                    ZeusAdsAnalytics.adEvent(adEventInfo);
                }

                // Skipping only clears mShowing, which lets load() request again; no listener call
                // or event is made here.
                @Override
                public void onSkippedVideo() {
                    LogUtils.d(TAG, "[tt fullscreen video ad onSkippedVideo] ");
                    mShowing = false;
                }
            };
}
