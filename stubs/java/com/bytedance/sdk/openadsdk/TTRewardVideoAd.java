/*
 * Stand-in for the TT ad SDK (an outside ad service that is not rebuilt here): a reward video ad,
 * played as VideoAd describes; a finished play verifies the slot's reward.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;

public class TTRewardVideoAd extends VideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    private RewardAdInteractionListener mListener;

    TTRewardVideoAd(AdSlot adSlot) {
        super(adSlot);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        play(activity, "激励视频广告", Color.rgb(0xAD, 0x14, 0x57));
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
            mListener.onRewardVerify(true, mAdSlot.getRewardAmount(), mAdSlot.getRewardName(), 0, "");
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
