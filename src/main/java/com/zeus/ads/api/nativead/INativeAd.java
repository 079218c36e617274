package com.zeus.ads.api.nativead;

import android.app.Activity;
import android.view.ViewGroup;

import com.zeus.ads.api.plugin.OnAdLoadListener;

/**
 * A plugin's native ad: load, then show it in a container of the caller's.
 */
public interface INativeAd {
    void setAdListener(INativeAdListener listener);

    boolean isReady();

    void load(OnAdLoadListener listener);

    void show(Activity activity, ViewGroup nativeAdContainer, String scene);

    void hide();

    void destroy();
}
