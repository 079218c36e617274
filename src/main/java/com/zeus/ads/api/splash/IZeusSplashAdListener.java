package com.zeus.ads.api.splash;

import com.zeus.ads.api.entity.AdsInfo;

/**
 * What the app hears of a ZeusSplashAd: the position that served it comes with each event.
 */
public interface IZeusSplashAdListener {
    void onAdLoaded();

    void onAdShow(AdsInfo adsInfo);

    void onAdClick(AdsInfo adsInfo);

    void onAdClose(AdsInfo adsInfo);

    void onAdError(int code, String message);
}
