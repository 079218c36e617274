/*
 * Callbacks that a plugin's reward video reports; onAdReward and onAdRewardFailed give the reward
 * outcome, and every callback but onAdError names the serving platform and position id.
 */
package com.zeus.ads.api.rewardvideo;

import com.zeus.ads.api.plugin.AdPlatform;

public interface IRewardVideoAdListener {
    void onAdShow(AdPlatform adPlatform, String posId);

    void onAdClick(AdPlatform adPlatform, String posId);

    void onVideoPlayFinish(AdPlatform adPlatform, String posId);

    void onAdClose(AdPlatform adPlatform, String posId);

    void onAdReward(AdPlatform adPlatform, String posId);

    void onAdRewardFailed(AdPlatform adPlatform, String posId);

    void onAdError(int code, String msg);
}
