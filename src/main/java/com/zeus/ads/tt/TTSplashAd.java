/*
 * Shows a full-screen splash ad from the ByteDance open ad SDK inside a caller-supplied container
 * and reports load, show, click, close and error to an ISplashAdListener and to ZeusAdsAnalytics.
 * show(scene) stores the scene and calls init, which arms a fallback timeout, inflates a layout
 * with a skip label and an inner ad container, and starts the SDK request. A successful load
 * cancels the timeout, attaches the SDK view and drives its own countdown through TimeoutHandler
 * messages; a tap on the label or the count reaching zero closes the ad. mHasReturn lets only one
 * of load or error be reported per request, and mSkip lets the close be reported once. destroy()
 * drops the handler, container and listener, so later callbacks do nothing.
 */
package com.zeus.ads.tt;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.splash.ISplashAd;
import com.zeus.ads.api.splash.ISplashAdListener;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.log.api.LogUtils;

public class TTSplashAd implements ISplashAd {

    private static final String TAG = TTSplashAd.class.getName();
    /**
     * Delay in milliseconds between two countdown ticks.
     */
    private static final long INTERVAL_TIME = 1000;
    /**
     * Label format: the remaining count is the first and only argument.
     */
    private static final String SKIP_TEXT = "%1$s | 跳过";
    /**
     * Milliseconds used twice: for the class's own fallback timer and as the timeout passed to
     * loadSplashAd.
     */
    private static final int AD_TIME_OUT = 2000;
    /**
     * Message codes handled by TimeoutHandler: COUNT_DOWN carries the remaining count in obj,
     * MSG_GO_MAIN is the fallback timeout.
     */
    private static final int COUNT_DOWN = 101;
    private static final int MSG_GO_MAIN = 1;
    /**
     * Seconds the ad stays up; no code in this class changes it.
     */
    private int mCountDownMax = 5;
    private Activity mActivity;
    private ViewGroup mContainer;
    /**
     * Inner container from the inflated layout that holds the SDK view; null after destroy(),
     * which makes a late load result be dropped.
     */
    private ViewGroup mSplashContainer;
    private ISplashAdListener mListener;
    private String mPosId;
    private String mScene;
    /**
     * Set once by closeSplashAd; stops further ticks and a second close report.
     */
    private boolean mSkip;
    /**
     * True once a load or an error has been reported for the current request; init resets it.
     */
    private boolean mHasReturn;
    private TextView mSkipView;
    private TimeoutHandler mHandler;
    private TTAdNative mTTAdNative;
    /**
     * True from the request until its first outcome, so exactly one of the success or failed
     * request events is logged.
     */
    private boolean mLoadingAd;

    /**
     * Screen size in pixels, passed as the accepted image size of the ad slot.
     */
    private int mWindowWidth;
    private int mWindowHeight;

    public TTSplashAd(Activity activity, String posId, ViewGroup container) {
        mActivity = activity;
        mPosId = posId;
        mContainer = container;
        // The activity must be non-null here, as its application context and resources are read at
        // once.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
        mWindowWidth = activity.getResources().getDisplayMetrics().widthPixels;
        mWindowHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // The no-argument Handler binds to the Looper of the thread that builds this object, so
        // ticks and timeouts run on that thread.
        mHandler = new TimeoutHandler();
    }

    private void init(Activity activity, ViewGroup container, String id) {
        LogUtils.d(TAG, "[tt current splash id] " + id);
        mHasReturn = false;
        // If neither a load nor an error arrives within 2000 ms, MSG_GO_MAIN reports a "timeout"
        // error through onLoadError.
        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);
        mLoadingAd = true;
        AdsEventInfo adsEventInfo = new AdsEventInfo();
        adsEventInfo.setEventName("sdk_request_ad");
        adsEventInfo.setScene(mScene);
        adsEventInfo.setAdType(AdType.SPLASH);
        adsEventInfo.setAdPlat(AdPlatform.TT_AD);
        adsEventInfo.setAdPosId(mPosId);
        ZeusAdsAnalytics.adEvent(adsEventInfo);

        // Must run before the listener is set, since it creates mSkipView.
        addSkipView(activity, container);
        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSplashAd();
            }
        });
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mPosId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(mWindowWidth, mWindowHeight)
                .build();
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.e(TAG, "[tt splash ad onError] code=" + errorCode + ",msg=" + errorMessage);
                // onError and onTimeout both go through onLoadError, which reports only the first
                // outcome and ignores the rest.
                onLoadError(errorCode, errorMessage);
            }

            @Override
            public void onTimeout() {
                LogUtils.e(TAG, "[tt splash ad onTimeout] ");
                onLoadError(-1, "onTimeout");
            }

            @Override
            public void onSplashAdLoad(com.bytedance.sdk.openadsdk.TTSplashAd ad) {
                // mSplashContainer is null after destroy(), and mHasReturn is set once an error or
                // timeout was reported, so a late load result is dropped.
                if (mSplashContainer == null || ad == null || mHasReturn) {
                    return;
                }
                LogUtils.d(TAG, "[tt splash ad onADLoaded] ");
                if (mLoadingAd) {
                    AdsEventInfo adsEventInfo = new AdsEventInfo();
                    adsEventInfo.setEventName("sdk_request_ad_success");
                    adsEventInfo.setScene(mScene);
                    adsEventInfo.setAdType(AdType.SPLASH);
                    adsEventInfo.setAdPlat(AdPlatform.TT_AD);
                    adsEventInfo.setAdPosId(mPosId);
                    ZeusAdsAnalytics.adEvent(adsEventInfo);
                }
                mLoadingAd = false;
                if (mListener != null) {
                    mListener.onAdLoaded();
                }
                // Set before the SDK view is attached, so an error or the fallback timer arriving
                // later cannot report a failure for an ad already shown.
                mHasReturn = true;
                if (mHandler != null) {
                    // Cancels the pending MSG_GO_MAIN; no countdown messages exist yet at this
                    // point.
                    mHandler.removeCallbacksAndMessages(null);
                }
                View view = ad.getSplashView();
                mSplashContainer.removeAllViews();
                // 把SplashView容器add到指定的ViewContainer中
                mSplashContainer.addView(view);
                // Turns off the SDK's own countdown, leaving the label and TimeoutHandler to time
                // the ad.
                ad.setNotAllowSdkCountdown();
                mSkipView.setText(String.format(SKIP_TEXT, String.valueOf(mCountDownMax)));
                mSkipView.setVisibility(View.VISIBLE);
                // The label already shows the full count, so the first tick carries one less. With
                // 5 the label shows 5, ticks show 4 … 0 one second apart, and the close comes with 0.
                startCountDown(mCountDownMax - 1);

                // Click and show are forwarded and logged; skip and time-over from the SDK report
                // a close directly, without the mSkip guard used by closeSplashAd.
                ad.setSplashInteractionListener(new com.bytedance.sdk.openadsdk.TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtils.d(TAG, "[tt splash ad onAdClicked] ");
                        if (mListener != null) {
                            mListener.onAdClick(AdPlatform.TT_AD, mPosId);
                        }
                        AdsEventInfo adsEventInfo = new AdsEventInfo();
                        adsEventInfo.setEventName("click_ad");
                        adsEventInfo.setScene(mScene);
                        adsEventInfo.setAdType(AdType.SPLASH);
                        adsEventInfo.setAdPlat(AdPlatform.TT_AD);
                        adsEventInfo.setAdPosId(mPosId);
                        ZeusAdsAnalytics.adEvent(adsEventInfo);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogUtils.d(TAG, "[tt splash ad onAdShow] ");
                        if (mListener != null) {
                            mListener.onAdShow(AdPlatform.TT_AD, mPosId);
                        }
                        AdsEventInfo adsEventInfo = new AdsEventInfo();
                        adsEventInfo.setEventName("show_ad");
                        adsEventInfo.setScene(mScene);
                        adsEventInfo.setAdType(AdType.SPLASH);
                        adsEventInfo.setAdPlat(AdPlatform.TT_AD);
                        adsEventInfo.setAdPosId(mPosId);
                        ZeusAdsAnalytics.adEvent(adsEventInfo);
                    }

                    @Override
                    public void onAdSkip() {
                        LogUtils.d(TAG, "[tt splash ad onAdSkip] ");
                        if (mListener != null) {
                            mListener.onAdClose(AdPlatform.TT_AD, mPosId);
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        LogUtils.d(TAG, "[tt splash ad onAdTimeOver] ");
                        if (mListener != null) {
                            mListener.onAdClose(AdPlatform.TT_AD, mPosId);
                        }
                    }
                });
            }
        }, AD_TIME_OUT);


    }

    /**
     * Looks up the layout and both ids by name in the host app's package; if a name is missing
     * getIdentifier returns 0 and the inflate or lookup fails.
     */
    private void addSkipView(Activity activity, ViewGroup container) {
        View skipViewContainer = LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier("zeus_ads_tt_layout_splash", "layout", activity.getPackageName()), null);
        mSkipView = skipViewContainer.findViewById(activity.getResources().getIdentifier("zeus_ads_tt_splash_skip", "id", activity.getPackageName()));
        mSkipView.setText(String.format(SKIP_TEXT, String.valueOf(mCountDownMax)));
        // Hidden until the ad loads, so no countdown is shown during the request.
        mSkipView.setVisibility(View.GONE);
        mSplashContainer = skipViewContainer.findViewById(activity.getResources().getIdentifier("zeus_ads_tt_splash_container", "id", activity.getPackageName()));
        container.removeAllViews();
        // Replaces whatever the container held.
        container.addView(skipViewContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setAdListener(ISplashAdListener listener) {
        mListener = listener;
    }

    /**
     * The scene is stored first because every analytics event of this request reads it; without an
     * activity or container the error is reported at once and no request event is logged.
     */
    @Override
    public void show(String scene) {
        mScene = scene;
        if (mActivity != null && mContainer != null) {
            init(mActivity, mContainer, mPosId);
        } else {
            if (mListener != null) {
                mListener.onAdError(-1, "init params is error");
            }
        }
    }

    @Override
    public void destroy() {
        // After this, startCountDown does nothing, load results are ignored and no listener
        // callbacks fire.
        mTTAdNative = null;
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
            mSplashContainer = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mListener = null;
        mActivity = null;
    }

    /**
     * Posts the count boxed in obj after INTERVAL_TIME; the handler then shows it and schedules
     * the next one.
     */
    private void startCountDown(int count) {
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = COUNT_DOWN;
            message.obj = count;
            mHandler.sendMessageDelayed(message, INTERVAL_TIME);
        }
    }

    /**
     * The first call wins; later calls, from the SDK or the fallback timer, do nothing because
     * mHasReturn is already true.
     */
    private void onLoadError(int errorCode, String errorMessage) {
        if (!mHasReturn) {
            mHasReturn = true;
            if (mListener != null) {
                mListener.onAdError(errorCode, errorMessage);
            }
            if (mLoadingAd) {
                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.setEventName("sdk_request_ad_failed");
                adsEventInfo.setScene(mScene);
                adsEventInfo.setAdType(AdType.SPLASH);
                adsEventInfo.setAdPlat(AdPlatform.TT_AD);
                adsEventInfo.setAdPosId(mPosId);
                adsEventInfo.setMsg("code=" + errorCode + ",msg=" + errorMessage);
                ZeusAdsAnalytics.adEvent(adsEventInfo);
            }
            mLoadingAd = false;
            if (mHandler != null) {
                // Clears the fallback timer so it does not fire after an SDK error.
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    }


    /**
     * Reached from the label tap and from the countdown reaching zero; mSkip makes the second of
     * these a no-op and removing all messages stops remaining ticks.
     */
    private void closeSplashAd() {
        if (!mSkip) {
            mSkip = true;
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.TT_AD, mPosId);
            }
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * A non-static inner class, so it reads and changes the outer ad's fields directly.
     */
    public class TimeoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GO_MAIN:
                    onLoadError(-1, "timeout");
                    break;
                case COUNT_DOWN:
                    if (!mSkip) {
                        int count = (int) msg.obj;
                        if (mSkipView != null) {
                            mSkipView.setText(String.format(SKIP_TEXT, String.valueOf(count)));
                        }
                        // Trace with count 1: the label shows 1 and 0 is posted; one second later
                        // the label shows 0 and closeSplashAd runs.
                        if (count > 0) {
                            startCountDown(--count);
                        } else {
                            closeSplashAd();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
