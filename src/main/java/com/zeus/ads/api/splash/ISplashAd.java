package com.zeus.ads.api.splash;

/**
 * A plugin's splash ad, shown in the container it was created with.
 */
public interface ISplashAd {
    void setAdListener(ISplashAdListener listener);

    void show(String scene);

    void destroy();
}
