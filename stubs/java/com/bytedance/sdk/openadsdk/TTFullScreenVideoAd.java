/*
 * Stand-in for the TT ad SDK (an outside ad service that is not rebuilt here): a full-screen video
 * ad, played as VideoAd describes.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;

public class TTFullScreenVideoAd extends VideoAd {

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener mListener;

    TTFullScreenVideoAd(AdSlot adSlot) {
        super(adSlot);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        mListener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        play(activity, "全屏视频广告", Color.rgb(0x37, 0x47, 0x4F));
    }

    @Override
    void onShow() {
        if (mListener != null) {
            mListener.onAdShow();
        }
    }

    @Override
    void onBarClick() {
        if (mListener != null) {
            mListener.onAdVideoBarClick();
        }
    }

    @Override
    void onComplete() {
        if (mListener != null) {
            mListener.onVideoComplete();
        }
    }

    @Override
    void onSkip() {
        if (mListener != null) {
            mListener.onSkippedVideo();
        }
    }

    @Override
    void onClose() {
        if (mListener != null) {
            mListener.onAdClose();
        }
    }
}
