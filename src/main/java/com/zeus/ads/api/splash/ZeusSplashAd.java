/*
 * Turns a position name into a shown splash ad. show looks the name up in AdPluginManager, asks
 * that platform's plugin for a splash ad bound to the container, and wraps the plugin's callbacks
 * so the app hears each event with the configured AdsInfo. Each failure on the way ends in onError
 * with code -1, which logs and tells the listener. destroy releases the plugin ad and drops the
 * activity, container and listener.
 */
package com.zeus.ads.api.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.zeus.ads.api.entity.AdsInfo;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPluginAdapter;
import com.zeus.ads.impl.AdPluginManager;
import com.zeus.log.api.LogUtils;

/**
 * The app's splash ad for a configured position name: it finds the position's plugin, has it
 * build a splash ad in the container, and relays the plugin's callbacks with the position.
 */
public class ZeusSplashAd {

    private static final String TAG = ZeusSplashAd.class.getName();

    private Activity mActivity;
    private final String mPosName;
    private ViewGroup mContainer;
    private IZeusSplashAdListener mListener;
    private ISplashAd mSplashAd;

    public ZeusSplashAd(Activity activity, String posName, ViewGroup container) {
        mActivity = activity;
        mPosName = posName;
        mContainer = container;
    }

    public void setAdListener(IZeusSplashAdListener listener) {
        mListener = listener;
    }

    public void show(String scene) {
        // Looked up on every show, so the position's configuration is read at call time, not at
        // construction.
        final AdsInfo adsInfo = AdPluginManager.getInstance().getAdsInfo(mPosName);
        LogUtils.d(TAG, "[show splash ad] " + mPosName + " " + adsInfo);
        if (adsInfo == null) {
            onError(-1, "no ad position named " + mPosName);
            return;
        }
        IAdPluginAdapter plugin = AdPluginManager.getInstance().getPlugin(adsInfo.getAdPlatform());
        // A missing plugin and one without splash support are reported the same way, before any
        // create call is made.
        if (plugin == null || !plugin.isSupport(AdType.SPLASH)) {
            onError(-1, "no splash ad plugin for " + adsInfo.getAdPlatform());
            return;
        }
        mSplashAd = plugin.createSplashAd(mActivity, adsInfo.getSourcePosId(), mContainer, null, null);
        if (mSplashAd == null) {
            onError(-1, "splash ad of " + adsInfo.getAdPlatform() + " could not be created");
            return;
        }
        // The relay reports the adsInfo captured above rather than the platform and id the plugin
        // passes, and it reads mListener on each event, so events after destroy reach no one.
        mSplashAd.setAdListener(new ISplashAdListener() {
            @Override
            public void onAdLoaded() {
                if (mListener != null) {
                    mListener.onAdLoaded();
                }
            }

            @Override
            public void onAdShow(AdPlatform adPlatform, String posId) {
                if (mListener != null) {
                    mListener.onAdShow(adsInfo);
                }
            }

            @Override
            public void onAdClick(AdPlatform adPlatform, String posId) {
                if (mListener != null) {
                    mListener.onAdClick(adsInfo);
                }
            }

            @Override
            public void onAdClose(AdPlatform adPlatform, String posId) {
                if (mListener != null) {
                    mListener.onAdClose(adsInfo);
                }
            }

            @Override
            public void onAdError(int code, String msg) {
                onError(code, msg);
            }
        });
        // The listener is set before show, so callbacks the plugin fires during show already reach
        // the relay.
        mSplashAd.show(scene);
    }

    public void destroy() {
        // Destroys the plugin ad once; a second destroy finds mSplashAd null and only clears the
        // fields again.
        if (mSplashAd != null) {
            mSplashAd.destroy();
            mSplashAd = null;
        }
        mListener = null;
        mActivity = null;
        mContainer = null;
    }

    private void onError(int code, String msg) {
        LogUtils.e(TAG, "[splash ad error] code=" + code + ",msg=" + msg);
        if (mListener != null) {
            mListener.onAdError(code, msg);
        }
    }
}
