/*
 * The contract each ad network's plugin fulfils: it names its platform, is started with its app
 * id, says which ad formats it handles, and builds one ad object per format for a network position
 * id. AdPluginManager keys plugins by getAdPlatform and calls init during its own init.
 * ZeusSplashAd checks isSupport before the matching create call and treats a null result as a
 * failure.
 */
package com.zeus.ads.api.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.entity.AdInitParams;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.rewardvideo.IRewardVideoAd;
import com.zeus.ads.api.splash.ISplashAd;

/**
 * One ad network's plugin. The plugin manager finds implementations with ServiceLoader, so each
 * needs a public no-argument constructor.
 */
public abstract class IAdPluginAdapter {

    public abstract AdPlatform getAdPlatform();

    public abstract void init(Context context, AdInitParams adInitParams);

    public abstract boolean isSupport(AdType adType);

    public abstract ISplashAd createSplashAd(Activity activity, String posId, ViewGroup splashContainer,
                                             String splashIconId, String splashTextId);

    public abstract IBannerAd createBannerAd(Activity activity, String posId, ViewGroup adContainer);

    public abstract IInterstitialAd createInterstitialAd(Activity activity, String posId);

    public abstract IFullScreenVideoAd createFullScreenVideoAd(Activity activity, String posId);

    public abstract IRewardVideoAd createRewardVideoAd(Activity activity, String posId);

    public abstract INativeAd createNativeAd(Activity activity, String posId, int expectW, int expectH);

    public abstract void destroy();
}
