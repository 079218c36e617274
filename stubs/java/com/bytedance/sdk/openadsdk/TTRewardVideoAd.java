/*
 * Stand-in for the TT ad SDK (an outside ad service that is not rebuilt here): a reward video ad,
 * played as VideoAd describes; a finished play verifies the slot's reward.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;

public class TTRewardVideoAd extends VideoAd {

    public interface RewardAdInteractionListener extends VideoAd.Listener {
        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);
    }

    private final AdSlot mAdSlot;
    private RewardAdInteractionListener mRewardListener;

    TTRewardVideoAd(AdSlot adSlot) {
        mAdSlot = adSlot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
        mRewardListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        play(activity, "激励视频广告", Color.rgb(0xAD, 0x14, 0x57));
    }

    @Override
    void onComplete() {
        super.onComplete();
        if (mRewardListener != null) {
            mRewardListener.onRewardVerify(true, mAdSlot.getRewardAmount(), mAdSlot.getRewardName(), 0, "");
        }
    }
}
