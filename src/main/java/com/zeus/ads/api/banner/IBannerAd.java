package com.zeus.ads.api.banner;

/**
 * A plugin's banner, shown in the container it was created with.
 */
public interface IBannerAd {
    void setAdListener(IBannerAdListener bannerAdListener);

    void show(String scene);

    void hide();

    void destroy();
}
