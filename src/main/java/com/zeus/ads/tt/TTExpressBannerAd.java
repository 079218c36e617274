/*
 * Shows one express banner from the TT ad SDK in a container the caller supplies, and reports its
 * life cycle both to an IBannerAdListener and to ZeusAdsAnalytics. show resets the state and
 * requests one ad. The load listener swaps in the first returned ad, wires its interaction,
 * dislike and download listeners and renders it, and the render callback puts the view into the
 * container. mLoadingAd pairs each request event with at most one outcome event, mShowing makes
 * hide report a close only for a banner that was shown, and mHidden drops renders that finish
 * after hide.
 */
package com.zeus.ads.tt;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.utils.DimensUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class TTExpressBannerAd implements IBannerAd {

    private static final String TAG = TTExpressBannerAd.class.getName();

    private IBannerAdListener mListener;
    /**
     * True from a request until its first success or failure, so each request logs one outcome
     * event and a later render failure logs none.
     */
    private boolean mLoadingAd;
    /**
     * Set by the SDK's show callback and cleared by hide or a dislike; hide fires onAdClose only
     * while it is true.
     */
    private boolean mShowing;
    /**
     * Set by hide and cleared by show; while it is set, onRenderSuccess ignores views.
     */
    private boolean mHidden;
    private String mPosId;
    private ViewGroup mContainer;
    private WeakReference<Activity> mWeakReference;
    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTtNativeExpressAd;
    private String mScene;

    public TTExpressBannerAd(Activity activity, String posId, ViewGroup adContainer) {
        LogUtils.d(TAG, "[create tt banner ad] " + posId);
        // The activity is held weakly and is only read when the dislike callback is attached; the
        // SDK client is built from the application context.
        mWeakReference = new WeakReference<>(activity);
        mPosId = posId;
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
        mContainer = adContainer;
        // The container must be non-null here, and it is cleared before any ad is requested.
        mContainer.removeAllViews();
    }

    @Override
    public void setAdListener(IBannerAdListener bannerAdListener) {
        this.mListener = bannerAdListener;
    }

    @Override
    public void show(String scene) {
        mScene = scene;
        // Each show starts a fresh request, and the flags are reset so that an earlier hide no
        // longer blocks rendering and a close is reported only after the new banner shows.
        mShowing = false;
        mHidden = false;
        loadAd();
    }

    private void loadAd() {
        // After destroy the SDK client is null, so a load only reports error -1 to a listener set
        // since then.
        if (mTTAdNative == null) {
            LogUtils.e(TAG, "[tt banner ad error] tt banner ad is destroy");
            if (mListener != null) {
                mListener.onAdError(-1, "tt banner ad is destroy");
            }
            return;
        }
        mLoadingAd = true;
        AdsEventInfo info = new AdsEventInfo();
        info.setEventName("sdk_request_ad");
        info.setScene(mScene);
        info.setAdType(AdType.BANNER);
        info.setAdPlat(AdPlatform.TT_AD);
        info.setAdPosId(mPosId);
        // The request event is sent before loading. onError or onNativeExpressAdLoad later sends
        // the matching failure or success event while mLoadingAd is still set.
        ZeusAdsAnalytics.adEvent(info);
        LogUtils.d(TAG, "[tt current banner id] " + mPosId);
        // Exactly one ad is asked for, which is why the load callback only uses the first entry of
        // the list.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mPosId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(DimensUtils.px2dip(ZeusSDK.getInstance().getContext(), 800), 0)
                .setImageAcceptedSize(640, 320)
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, mBannerAdListener);
    }

    @Override
    public void hide() {
        // A render that finishes after this is dropped.
        mHidden = true;
        if (mContainer != null) {
            mContainer.setVisibility(View.GONE);
            mContainer.removeAllViews();
        }
        // onAdClose is reported only for a banner whose show callback fired, and at most once
        // until it shows again.
        if (mShowing) {
            mShowing = false;
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.TT_AD, mPosId);
            }
        }
    }

    @Override
    public void destroy() {
        // hide runs first, so destroying a visible banner still reports onAdClose before the
        // listener is dropped.
        hide();
        if (mContainer != null) {
            mContainer.setVisibility(View.GONE);
            mContainer.removeAllViews();
            mContainer = null;
        }
        if (mTtNativeExpressAd != null) {
            mTtNativeExpressAd.destroy();
            mTtNativeExpressAd = null;
        }
        if (mWeakReference != null) {
            mWeakReference.clear();
            mWeakReference = null;
        }
        // With the SDK client gone, a later show takes the destroyed path in loadAd; the listener
        // is cleared last so that the close from hide still reaches it.
        mTTAdNative = null;
        mListener = null;
    }

    private TTAdNative.NativeExpressAdListener mBannerAdListener = new TTAdNative.NativeExpressAdListener() {
        @Override
        public void onError(int errId, String message) {
            LogUtils.e(TAG, "[tt banner ad onError] code=" + errId + ",msg=" + message);
            if (mListener != null) {
                mListener.onAdError(errId, message);
            }
            // The failure event is logged only for an open request, and clearing mLoadingAd
            // afterwards keeps a second error from logging again.
            if (mLoadingAd) {
                AdsEventInfo info = new AdsEventInfo();
                info.setEventName("sdk_request_ad_failed");
                info.setScene(mScene);
                info.setAdType(AdType.BANNER);
                info.setAdPlat(AdPlatform.TT_AD);
                info.setAdPosId(mPosId);
                info.setMsg("code=" + errId + ",msg=" + message);
                ZeusAdsAnalytics.adEvent(info);
            }
            mLoadingAd = false;
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            LogUtils.d(TAG, "[tt banner ad onBannerAdLoad] " + list);
            if (list != null && list.size() > 0) {
                // The ad of the previous show is released before it is replaced.
                if (mTtNativeExpressAd != null) {
                    mTtNativeExpressAd.destroy();
                }
                // Only the first ad is used. If that entry is null, the code falls through to the
                // data-error path below.
                mTtNativeExpressAd = list.get(0);
                if (mTtNativeExpressAd != null) {
                    if (mListener != null) {
                        mListener.onAdLoaded();
                    }
                    if (mLoadingAd) {
                        AdsEventInfo info = new AdsEventInfo();
                        info.setEventName("sdk_request_ad_success");
                        info.setScene(mScene);
                        info.setAdType(AdType.BANNER);
                        info.setAdPlat(AdPlatform.TT_AD);
                        info.setAdPosId(mPosId);
                        ZeusAdsAnalytics.adEvent(info);
                    }
                    mLoadingAd = false;
                    // The slide interval is set to 30 * 1000 = 30000 ms before rendering.
                    mTtNativeExpressAd.setSlideIntervalTime(30 * 1000);
                    mTtNativeExpressAd.setExpressInteractionListener(mExpressAdInteractionListener);
                    // The dislike callback gets the activity only while it is still reachable, and
                    // after destroy or collection it gets null.
                    mTtNativeExpressAd.setDislikeCallback(mWeakReference == null ? null : mWeakReference.get(),
                            mDislikeInteractionCallback);
                    if (mTtNativeExpressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        mTtNativeExpressAd.setDownloadListener(new TTDownloadListener());
                    }
                    // The result of render arrives through onRenderSuccess or onRenderFail on the
                    // interaction listener.
                    mTtNativeExpressAd.render();
                    return;
                }
            }
            // Reached for a null or empty list or a null first entry; it reports error -1 and logs
            // a failure event if a request was open.
            LogUtils.e(TAG, "[tt banner ad error] TTBannerAd return data error");
            if (mListener != null) {
                mListener.onAdError(-1, "TTBannerAd return data error");
            }
            if (mLoadingAd) {
                AdsEventInfo info = new AdsEventInfo();
                info.setEventName("sdk_request_ad_failed");
                info.setScene(mScene);
                info.setAdType(AdType.BANNER);
                info.setAdPlat(AdPlatform.TT_AD);
                info.setAdPosId(mPosId);
                info.setMsg("tt banner ad load list is null.");
                ZeusAdsAnalytics.adEvent(info);
            }
            mLoadingAd = false;
        }
    };

    private TTNativeExpressAd.ExpressAdInteractionListener mExpressAdInteractionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
        @Override
        public void onAdClicked(View view, int type) {
            LogUtils.d(TAG, "[tt banner ad onAdClicked] ");
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.TT_AD, mPosId);
            }
            // A click event is logged on every click callback, independent of the request flags.
            AdsEventInfo info = new AdsEventInfo();
            info.setEventName("click_ad");
            info.setScene(mScene);
            info.setAdType(AdType.BANNER);
            info.setAdPlat(AdPlatform.TT_AD);
            info.setAdPosId(mPosId);
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onAdShow(View view, int type) {
            LogUtils.d(TAG, "[tt banner ad onAdShow] ");
            // mShowing becomes true here and not on render, so hide reports a close only after the
            // SDK has confirmed the show.
            mShowing = true;
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.TT_AD, mPosId);
            }
            AdsEventInfo info = new AdsEventInfo();
            info.setEventName("show_ad");
            info.setScene(mScene);
            info.setAdType(AdType.BANNER);
            info.setAdPlat(AdPlatform.TT_AD);
            info.setAdPosId(mPosId);
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            LogUtils.e(TAG, "[tt banner ad onRenderFail] ");
            if (mListener != null) {
                // Render failures reach the listener as error -1 but log no analytics event,
                // because the load already cleared mLoadingAd.
                mListener.onAdError(-1, "onRenderFail");
            }
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            LogUtils.d(TAG, "[tt banner ad onRenderSuccess] " + view);
            // After hide the rendered view is dropped, and after destroy the container is null.
            if (mContainer == null || view == null || mHidden) {
                return;
            }
            // The container is made visible again because hide and dislike set it to GONE. Any
            // older view is replaced, and the banner fills the width at a height of
            // DimensUtils.dip2px of 54.
            mContainer.setVisibility(View.VISIBLE);
            mContainer.removeAllViews();
            view.setVisibility(View.VISIBLE);
            mContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DimensUtils.dip2px(ZeusSDK.getInstance().getContext(), 54)));
        }
    };

    private TTAdDislike.DislikeInteractionCallback mDislikeInteractionCallback = new TTAdDislike.DislikeInteractionCallback() {
        @Override
        public void onShow() {
            // no-op
        }

        @Override
        public void onSelected(int position, String value, boolean enforce) {
            // Choosing a dislike reason removes the banner and reports a close even when mShowing
            // is false. mShowing is then cleared, so a later hide reports no second close.
            LogUtils.d(TAG, "[tt banner ad dislike onSelected] ");
            if (mContainer != null) {
                mContainer.removeAllViews();
                mContainer.setVisibility(View.GONE);
            }
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.TT_AD, mPosId);
            }
            mShowing = false;
        }

        @Override
        public void onCancel() {
            // Cancelling the dislike leaves the banner and all flags as they were.
            LogUtils.d(TAG, "[tt banner ad dislike onCancel] ");
        }
    };
}
