/*
 * Wraps one template native ad from the bytedance open ad SDK behind the INativeAd interface. load
 * requests a single ad sized to the configured width, show asks the SDK to render it, and the
 * render callback puts the view centered in the caller's container. hide clears the container and,
 * if the ad was showing, reports a close and schedules a fresh load. Three flags carry the shared
 * state: mLoaded (an ad is held and not yet used by show), mShowing (the ad is on screen) and
 * mLoadingAd (a request is in flight, which gates the request analytics). destroy nulls
 * mTTAdNative, so any later load fails at once.
 */
package com.zeus.ads.tt;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.DimensUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

import java.util.List;

public class TTExpressNativeAd implements INativeAd {

    private static final String TAG = TTExpressNativeAd.class.getName();
    private Activity mActivity;
    private Context mContext;
    private ViewGroup mContainer;
    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTtNativeExpressAd;

    private INativeAdListener mListener;

    private String mPosId;
    private String mScene;
    /**
     * Both sizes are held in pixels; load converts the width back to dp for the SDK.
     */
    private int mNativeAdHeight;
    private int mNativeAdWidth;

    /**
     * mShowing is set by the render and impression callbacks and cleared only in hide.
     */
    private boolean mShowing;
    private boolean mLoaded;
    /**
     * mLoadingAd is true only between a real request and its callback, so success and failure
     * analytics are logged once per request.
     */
    private boolean mLoadingAd;

    /**
     * The listener of the pending request is cleared after its first result, so each request
     * answers it at most once.
     */
    private OnAdLoadListener mOnAdLoadListener;

    public TTExpressNativeAd(Activity activity, String posId, int width, int height) {
        LogUtils.d(TAG, "[create tt native ad] " + posId);
        LogUtils.d(TAG, "[create tt native ad] width=" + width + ",height=" + height);
        mActivity = activity;
        mPosId = posId;
        mContext = activity.getApplicationContext();
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        // A zero size selects a default given in dp and converted to pixels, e.g. 260dp becomes
        // 520px at density 2.
        mNativeAdWidth = width == 0 ? DimensUtils.dip2px(mActivity, 260) : width;
        mNativeAdHeight = height == 0 ? DimensUtils.dip2px(mActivity, 200) : height;
    }

    @Override
    public void setAdListener(INativeAdListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isReady() {
        boolean state = false;
        // True only for a loaded ad that show has not used, that is not on screen, and only before
        // destroy.
        if (!mShowing && mTTAdNative != null && mTtNativeExpressAd != null && mLoaded) {
            LogUtils.d(TAG, "[tt native ad is ready] " + true);
            state = true;
        }
        return state;
    }

    @Override
    public void load(OnAdLoadListener listener) {
        LogUtils.d(TAG, "[start load tt native ad] ");
        if (mTTAdNative != null) {
            // While the ad is on screen, a new request is refused so the visible ad is not
            // replaced.
            if (mShowing) {
                LogUtils.w(TAG, "[tt native ad is showing] ");
                if (listener != null) {
                    listener.onAdError(-1, "tt native ad is showing");
                }
            } else if (mTtNativeExpressAd != null && mLoaded) {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            } else {
                // Only the latest listener is kept, so a listener from an earlier pending request
                // is overwritten and never called.
                mOnAdLoadListener = listener;
                LogUtils.d(TAG, "[load tt native ad] " + mPosId);
                mLoadingAd = true;
                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.setEventName("sdk_request_ad");
                // mScene holds whatever the last show call passed, so it is null before the first
                // show.
                adsEventInfo.setScene(mScene);
                adsEventInfo.setAdType(AdType.NATIVE);
                adsEventInfo.setAdPlat(AdPlatform.TT_AD);
                adsEventInfo.setAdPosId(mPosId);
                ZeusAdsAnalytics.adEvent(adsEventInfo);

                // The height is passed as 0 and the width is converted from px to dp, e.g. 520px
                // at density 2 asks for 260dp.
                AdSlot adSlot = new AdSlot.Builder()
                        //广告位id
                        .setCodeId(mPosId)
                        //请求广告数量
                        .setAdCount(1)
                        //期望模板广告view的size,单位dp
                        .setExpressViewAcceptedSize(DimensUtils.px2dip(mContext, mNativeAdWidth), 0)
                        .setImageAcceptedSize(640, 320)
                        .build();
                // Cleared before the request so isReady stays false until onNativeExpressAdLoad
                // succeeds.
                mLoaded = false;
                mTTAdNative.loadNativeExpressAd(adSlot, mNativeExpressAdListener);
            }
        } else {
            // A load after destroy() is reported to the listener passed to load(), as the other
            // ad types do.
            if (listener != null) {
                listener.onAdError(-1, "tt native ad is destroy.");
            }
        }
    }

    @Override
    public void show(Activity activity, ViewGroup nativeAdContainer, String scene) {
        // The container and scene are stored even when no ad is ready, in which case show does
        // nothing else.
        mContainer = nativeAdContainer;
        mScene = scene;
        if (mTTAdNative != null && mTtNativeExpressAd != null && mLoaded) {
            // mLoaded is cleared here so the same ad cannot be rendered twice; render works
            // asynchronously and the view is added in onRenderSuccess.
            mLoaded = false;
            mTtNativeExpressAd.setExpressInteractionListener(mAdInteractionListener);
            //dislike设置
            mTtNativeExpressAd.setDislikeCallback(mActivity, mDislikeInteractionCallback);
            mTtNativeExpressAd.render();
        }
    }

    @Override
    public void hide() {
        // The container is cleared even if nothing was shown, and it is detached so a late
        // onRenderSuccess cannot add a view to it.
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
            mContainer = null;
        }
        // Close and reload happen only after the ad was shown; the reload runs on the main thread
        // after 500 ms with no listener, so its result shows up only in analytics.
        if (mShowing) {
            mShowing = false;
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.TT_AD, mPosId);
            }
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    load(null);
                }
            }, 500L);
        }
    }

    @Override
    public void destroy() {
        // hide runs first so the close callback still reaches mListener; the delayed load(null) it
        // schedules then finds mTTAdNative null and reports nothing.
        hide();
        mTTAdNative = null;
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
            mContainer = null;
        }
        if (mTtNativeExpressAd != null) {
            mTtNativeExpressAd.destroy();
            mTtNativeExpressAd = null;
        }
        mActivity = null;
        mListener = null;
    }

    private TTAdNative.NativeExpressAdListener mNativeExpressAdListener = new TTAdNative.NativeExpressAdListener() {
        @Override
        public void onError(int code, String msg) {
            LogUtils.e(TAG, "[tt native ad onError] code=" + code + ",msg=" + msg);
            // The pending caller learns of the failure before the flags are reset.
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdError(code, msg);
                mOnAdLoadListener = null;
            }
            // The failure event is logged only for requests started by load.
            if (mLoadingAd) {
                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.setEventName("sdk_request_ad_failed");
                adsEventInfo.setScene(mScene);
                adsEventInfo.setAdType(AdType.NATIVE);
                adsEventInfo.setAdPlat(AdPlatform.TT_AD);
                adsEventInfo.setAdPosId(mPosId);
                adsEventInfo.setMsg("code=" + code + ",msg=" + msg);
                ZeusAdsAnalytics.adEvent(adsEventInfo);
            }
            mLoadingAd = false;
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            LogUtils.d(TAG, "[tt native ad onNativeExpressAdLoad] " + list);
            if (list != null && list.size() > 0) {
                // The previous ad is released and replaced before the null check, so a null first
                // element also drops it. The request asks for one ad, so only index 0 is used.
                if (mTtNativeExpressAd != null) {
                    mTtNativeExpressAd.destroy();
                }
                mTtNativeExpressAd = list.get(0);
                if (mTtNativeExpressAd != null) {
                    // The success event is logged only when mLoadingAd shows this answers a
                    // request from load.
                    if (mLoadingAd) {
                        AdsEventInfo adsEventInfo = new AdsEventInfo();
                        adsEventInfo.setEventName("sdk_request_ad_success");
                        adsEventInfo.setScene(mScene);
                        adsEventInfo.setAdType(AdType.NATIVE);
                        adsEventInfo.setAdPlat(AdPlatform.TT_AD);
                        adsEventInfo.setAdPosId(mPosId);
                        ZeusAdsAnalytics.adEvent(adsEventInfo);
                    }
                    mLoadingAd = false;
                    // Setting mLoaded makes isReady true and lets the next show render this ad.
                    mLoaded = true;
                    if (mOnAdLoadListener != null) {
                        mOnAdLoadListener.onAdLoaded();
                        mOnAdLoadListener = null;
                    }
                    return;
                }
            }
            // Reached for a null list, an empty list or a null first element, all handled as a
            // load failure.
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdError(-1, "tt native ad load list is null.");
                mOnAdLoadListener = null;
            }
            if (mLoadingAd) {
                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.setEventName("sdk_request_ad_failed");
                adsEventInfo.setScene(mScene);
                adsEventInfo.setAdType(AdType.NATIVE);
                adsEventInfo.setAdPlat(AdPlatform.TT_AD);
                adsEventInfo.setAdPosId(mPosId);
                adsEventInfo.setMsg("tt native ad load list is null.");
                ZeusAdsAnalytics.adEvent(adsEventInfo);
            }
            mLoadingAd = false;
        }
    };

    private TTNativeExpressAd.ExpressAdInteractionListener mAdInteractionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
        @Override
        public void onAdClicked(View view, int type) {
            LogUtils.d(TAG, "[tt native ad onAdClicked] ");
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.TT_AD, mPosId);
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.setEventName("click_ad");
            adsEventInfo.setScene(mScene);
            adsEventInfo.setAdType(AdType.NATIVE);
            adsEventInfo.setAdPlat(AdPlatform.TT_AD);
            adsEventInfo.setAdPosId(mPosId);
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onAdShow(View view, int type) {
            LogUtils.d(TAG, "[tt native ad onAdShow] ");
            // An impression marks the ad as on screen and used, so isReady is false until hide and
            // a reload.
            mLoaded = false;
            mShowing = true;
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.TT_AD, mPosId);
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.setEventName("show_ad");
            adsEventInfo.setScene(mScene);
            adsEventInfo.setAdType(AdType.NATIVE);
            adsEventInfo.setAdPlat(AdPlatform.TT_AD);
            adsEventInfo.setAdPosId(mPosId);
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            // A render failure is only logged; mShowing stays false and mLoaded was already
            // cleared by show, so a new load is needed before another show.
            LogUtils.e(TAG, "[tt native ad onRenderFail] ");
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            LogUtils.d(TAG, "[tt native ad onRenderSuccess] width=" + width + ",height=" + height);
            // The container is null when hide ran before rendering finished, and the view is then
            // dropped.
            if (mContainer != null && view != null) {
                mContainer.removeAllViews();
                mContainer.setVisibility(View.VISIBLE);
                // The view keeps its rendered size and is centered in the container.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER);
                mContainer.addView(view, params);
                mShowing = true;
            }
        }
    };

    private TTAdDislike.DislikeInteractionCallback mDislikeInteractionCallback = new TTAdDislike.DislikeInteractionCallback() {
        @Override
        public void onShow() {

        }

        @Override
        public void onSelected(int code, String msg, boolean enforce) {
            LogUtils.d(TAG, "[tt native ad dislike onSelected] code=" + code + ",msg=" + msg);
            // Choosing a dislike reason is treated like a close: hide fires onAdClose and
            // schedules the reload.
            hide();
        }

        @Override
        public void onCancel() {
            LogUtils.d(TAG, "[tt native ad dislike onCancel] ");
        }
    };
}
