/*
 * Wraps one rewarded-video placement of the TTAdSdk library behind the IRewardVideoAd interface,
 * so callers can load, check, show and destroy it without touching the SDK. A load builds an
 * AdSlot and hands it to TTAdNative. The SDK answers through the load listener field, which keeps
 * the returned ad and marks it ready. Once the ad is on screen, the interaction listener field
 * drives the show, click, completion and close callbacks. Both listeners share the flag fields
 * with load and show, and each stage also reports an analytics event. The expected order is load,
 * isReady, show, and closing an ad schedules the next load by itself.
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
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.rewardvideo.IRewardVideoAd;
import com.zeus.ads.api.rewardvideo.IRewardVideoAdListener;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

public class TTRewardVideoAd implements IRewardVideoAd {

    private static final String TAG = TTRewardVideoAd.class.getName();

    /**
     * The only message code the Handler acts on. It is posted 8000 ms after each request, so a
     * request that never answers stops blocking new loads.
     */
    private static final int LOADING_TIMEOUT = 1;
    private static final String VIDEO_GUIDE_HINT = "观看完整视频获得奖励！";

    private TTAdNative mTTAdNative;
    private com.bytedance.sdk.openadsdk.TTRewardVideoAd mTTRewardVideoAd;

    private Activity mActivity;
    private String mPosId;
    private int mWindowWidth;
    private int mWindowHeight;

    /**
     * True from the SDK's onAdShow until close, skip, video error or destroy. While it is set,
     * load refuses and isReady answers false.
     */
    private boolean mShowing;
    /**
     * Set only while a loaded ad waits to be shown. Both show and onAdShow clear it, so each
     * loaded ad is shown at most once.
     */
    private boolean mReady = false;
    /**
     * Records whether the current showing earned the reward. It is reset in show, set by
     * completion, set or cleared by reward verification, and read and reset in the delayed close
     * task.
     */
    private boolean mOnReward;
    /**
     * Blocks parallel requests. It is cleared by whichever comes first: either load callback or
     * the timeout message.
     */
    private boolean mLoading = false;
    /**
     * Marks that the pending SDK answer belongs to a request sent by load, so exactly one success
     * or failure analytics event follows each request event.
     */
    private boolean mLoadingAd;
    /**
     * Set only by show, so it stays null in analytics events sent before the first show call.
     */
    private String mScene;
    private IRewardVideoAdListener mListener;
    /**
     * The caller of the latest load. It is notified once and then cleared, so a later SDK answer
     * never reaches it twice.
     */
    private OnAdLoadListener mOnAdLoadListener;

    /**
     * Main-looper handler used only for the loading timeout. Removing all its messages cancels a
     * pending timeout.
     */
    private Handler mHandler;
    /**
     * 穿山甲激励视频监听器
     **/
    private TTAdNative.RewardVideoAdListener mRewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String msg) {
            LogUtils.e(TAG, "[tt reward video ad onError] code=" + code + ",msg=" + msg);
            // The request has answered, so the pending timeout is cancelled and the loading flag
            // is cleared here instead.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            // A waiting load caller takes the error. Only when there is none, as with the
            // automatic reload after close that passes null, does the general ad listener hear it.
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdError(code, msg);
                mOnAdLoadListener = null;
            } else if (mListener != null) {
                mListener.onAdError(code, msg);
            }
            if (mLoadingAd) {
                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.setEventName("sdk_request_ad_failed");
                adsEventInfo.setScene(mScene);
                adsEventInfo.setAdType(AdType.VIDEO);
                adsEventInfo.setAdPlat(AdPlatform.TT_AD);
                adsEventInfo.setAdPosId(mPosId);
                adsEventInfo.setMsg("code=" + code + ",msg=" + msg);
                ZeusAdsAnalytics.adEvent(adsEventInfo);
            }
            mLoadingAd = false;
        }

        /**
         * 视频广告加载完成
         */
        @Override
        public void onRewardVideoAdLoad(com.bytedance.sdk.openadsdk.TTRewardVideoAd ttRewardVideoAd) {
            LogUtils.d(TAG, "[tt reward video ad onFullScreenVideoAdLoad] ");
            // Keeps the loaded ad and wires its interaction and download listeners before marking
            // it ready, so show can display it at once.
            mTTRewardVideoAd = ttRewardVideoAd;
            mTTRewardVideoAd.setShowDownLoadBar(false);
            mTTRewardVideoAd.setRewardAdInteractionListener(mRewardAdInteractionListener);
            mTTRewardVideoAd.setDownloadListener(new TTDownloadListener());
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            mReady = true;
            // The general listener is not told about a successful load. Readiness is checked
            // through isReady or the load caller's callback.
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdLoaded();
                mOnAdLoadListener = null;
            }
            if (mLoadingAd) {
                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.setEventName("sdk_request_ad_success");
                adsEventInfo.setScene(mScene);
                adsEventInfo.setAdType(AdType.VIDEO);
                adsEventInfo.setAdPlat(AdPlatform.TT_AD);
                adsEventInfo.setAdPosId(mPosId);
                ZeusAdsAnalytics.adEvent(adsEventInfo);
            }
            mLoadingAd = false;
        }

        /**
         * 视频缓存成功
         */
        @Override
        public void onRewardVideoCached() {
            LogUtils.d(TAG, "[tt reward video ad onRewardVideoCached] ");
        }

        /**
         * 缓存广告成功
         */
        @Override
        public void onRewardVideoCached(com.bytedance.sdk.openadsdk.TTRewardVideoAd ad) {
            LogUtils.d(TAG, "[tt reward video ad onRewardVideoCached] ");
        }
    };

    /**
     * 视频互动回调
     **/
    private com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener mRewardAdInteractionListener
            = new com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener() {

        /**
         * 广告展示
         */
        @Override
        public void onAdShow() {
            LogUtils.d(TAG, "[tt reward video ad onAdShow] ");
            // Clearing ready here makes isReady answer false, and load will not report the
            // consumed ad as already loaded.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            mReady = false;
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.TT_AD, mPosId);
            }
            mShowing = true;
            // The guide toast appears only when the stored "adguide" flag is true.
            if (ZeusStorageManager.getInstance().getBoolean("adguide")) {
                ToastUtils.showToast(VIDEO_GUIDE_HINT);
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.setEventName("show_ad");
            adsEventInfo.setScene(mScene);
            adsEventInfo.setAdType(AdType.VIDEO);
            adsEventInfo.setAdPlat(AdPlatform.TT_AD);
            adsEventInfo.setAdPosId(mPosId);
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        /**
         * 广告点击
         */
        @Override
        public void onAdVideoBarClick() {
            LogUtils.d(TAG, "[tt reward video ad onAdVideoBarClick] ");
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.TT_AD, mPosId);
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.setEventName("click_ad");
            adsEventInfo.setScene(mScene);
            adsEventInfo.setAdType(AdType.VIDEO);
            adsEventInfo.setAdPlat(AdPlatform.TT_AD);
            adsEventInfo.setAdPosId(mPosId);
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        /**
         * 广告关闭
         */
        @Override
        public void onAdClose() {
            LogUtils.d(TAG, "[tt reward video ad onAdClose] ");
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.TT_AD, mPosId);
            }
            mShowing = false;
            // The reward outcome arrives 500 ms later on the main thread, after the close
            // callback, and uses whatever mOnReward holds by then. The flag is reset afterwards so
            // the next showing starts unrewarded.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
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
            }, 500);
            // Preloads the next ad 500 ms after close with no load caller, so any failure goes to
            // the general listener. Load is not refused because mShowing was already cleared
            // above.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    load(null);
                }
            }, 500);
        }

        /**
         * 视频播放完成回调
         */
        @Override
        public void onVideoComplete() {
            LogUtils.d(TAG, "[tt reward video ad onVideoComplete] ");
            if (mListener != null) {
                mListener.onVideoPlayFinish(AdPlatform.TT_AD, mPosId);
            }
            // Finishing the video alone marks the reward as earned, even if onRewardVerify never
            // arrives.
            mOnReward = true;
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.setEventName("play_finish");
            adsEventInfo.setScene(mScene);
            adsEventInfo.setAdType(AdType.VIDEO);
            adsEventInfo.setAdPlat(AdPlatform.TT_AD);
            adsEventInfo.setAdPosId(mPosId);
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        /**
         * 视频播放出错回调
         */
        @Override
        public void onVideoError() {
            LogUtils.e(TAG, "[tt reward video ad onVideoError] ");
            // A playback error reaches the caller as a close. This method sends no reward callback
            // and starts no reload.
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.TT_AD, mPosId);
            }
            mShowing = false;
        }

        /**
         * 奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
         */
        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            LogUtils.d(TAG, "[tt reward video ad onRewardVerify] ");
            // The verification decides the reward, so a failed check takes back one earned by
            // finishing the video.
            mOnReward = rewardVerify;
        }

        /**
         * 点击跳过按钮
         */
        @Override
        public void onSkippedVideo() {
            LogUtils.d(TAG, "[tt reward video ad onSkippedVideo] ");
            // Skipping clears mShowing but leaves mOnReward unchanged, so the close task reports
            // reward failure unless completion or verification already set the flag.
            mShowing = false;
        }
    };

    /**
     * The screen size is captured once here and used as the accepted image size in every request.
     * The native loader is built from the application context.
     */
    public TTRewardVideoAd(Activity activity, String posId) {
        mActivity = activity;
        mPosId = posId;
        mWindowWidth = activity.getResources().getDisplayMetrics().widthPixels;
        mWindowHeight = activity.getResources().getDisplayMetrics().heightPixels;
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // A timeout only unlocks further loads. No listener is told, and a late SDK answer
                // is still accepted.
                if (msg.what == LOADING_TIMEOUT) {
                    mLoading = false;
                }
            }
        };
    }

    @Override
    public void setAdListener(IRewardVideoAdListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isReady() {
        boolean ready = false;
        // Ready means an ad is held, loaded and not on screen. For example, after show nulls the
        // ad reference, this stays false until the next load succeeds.
        if (!mShowing && mTTRewardVideoAd != null && mReady) {
            ready = true;
            LogUtils.d(TAG, "[tt reward video ad is ready] " + ready);
        }
        return ready;
    }

    @Override
    public void load(OnAdLoadListener listener) {
        // After destroy the native loader is null, so every load fails at once with code -1.
        if (mTTAdNative == null) {
            LogUtils.e(TAG, "[tt reward video ad is destroy] ");
            if (listener != null) {
                listener.onAdError(-1, "tt reward video ad is destroy");
            }
            return;
        }
        if (mShowing) {
            LogUtils.w(TAG, "[tt reward video ad is showing] ");
            if (listener != null) {
                listener.onAdError(-1, "tt reward video ad is showing");
            }
            return;
        }

        // 广告已加载
        if (mTTRewardVideoAd != null && mReady) {
            if (listener != null) {
                listener.onAdLoaded();
            }
            return;
        }

        // 正在请求广告
        if (mLoading) {
            LogUtils.w(TAG, "[tt reward video ad is loading] " + mPosId);
            if (listener != null) {
                listener.onAdError(-1, "tt reward video ad is loading");
            }
            return;
        }

        // The caller is stored before the request so that either SDK callback can notify it.
        mOnAdLoadListener = listener;
        LogUtils.d(TAG, "[tt reward video ad posId] " + mPosId);
        mLoadingAd = true;
        AdsEventInfo adsEventInfo = new AdsEventInfo();
        adsEventInfo.setEventName("sdk_request_ad");
        adsEventInfo.setScene(mScene);
        adsEventInfo.setAdType(AdType.VIDEO);
        adsEventInfo.setAdPlat(AdPlatform.TT_AD);
        adsEventInfo.setAdPosId(mPosId);
        ZeusAdsAnalytics.adEvent(adsEventInfo);
        //激励视频参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mPosId)
                .setSupportDeepLink(true)
                .setAdCount(2) //请求广告数量
                .setImageAcceptedSize(mWindowWidth, mWindowHeight)//屏幕尺寸
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(ZeusSDK.getInstance().isLandscapeGame() ? 2 : 1) //视频播放方向：2 横屏，1 竖屏
                .build();
        // Starts the asynchronous request, with orientation 2 for landscape games and 1 otherwise,
        // then arms the 8000 ms timeout.
        mTTAdNative.loadRewardVideoAd(adSlot, mRewardVideoAdListener);
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8000);
        }
        mLoading = true;
    }

    @Override
    public void show(String scene) {
        // The scene is stored first, so the show, click and finish events of this display carry
        // it.
        mScene = scene;
        if (mTTAdNative != null && mTTRewardVideoAd != null && mReady) {
            LogUtils.d(TAG, "[to show tt reward video ad] ");
            if (mActivity != null) {
                // The reward flag is reset before display, and the ad reference and ready flag are
                // dropped right after. The same ad object is never shown twice, and the next load
                // must request a fresh one.
                mOnReward = false;
                mTTRewardVideoAd.showRewardVideoAd(mActivity);
                mTTRewardVideoAd = null;
                mReady = false;
            }
        } else {
            // With nothing ready, the general listener gets error -1. Show never starts a load
            // itself.
            if (mListener != null) {
                mListener.onAdError(-1, "tt reward video ad is not ready,please load first.");
            }
        }
    }

    @Override
    public void destroy() {
        // Nulling the loader makes later load calls fail at once. A showing ad gets a close
        // callback before the pending timeout is cancelled and the listener and activity
        // references are dropped.
        mTTAdNative = null;
        if (mTTRewardVideoAd != null) {
            mTTRewardVideoAd = null;
        }
        if (mShowing) {
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.TT_AD, mPosId);
            }
            mShowing = false;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mListener = null;
        mActivity = null;
    }
}
