/*
 * Stand-in for the TT ad SDK (an outside ad service that is not rebuilt here): the ad loader.
 * Every load answers on the main thread: onError when the SDK was not started or the slot's code
 * id is not all digits, else one ad object (adCount express ads, at least one).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

    static final int ERROR_NOT_STARTED = 40001;
    static final int ERROR_CODE_ID = 40002;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        mContext = context;
    }

    public interface ErrorListener {
        void onError(int code, String message);
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        /**
         * This stub never calls either cached callback, unlike the TT SDK, which calls
         * onFullScreenVideoCached once the video has been downloaded after
         * onFullScreenVideoAdLoad.
         */
        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        /**
         * Never called here either; the TT SDK calls onRewardVideoCached after onRewardVideoAdLoad
         * once the video file is cached.
         */
        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface SplashAdListener extends ErrorListener {
        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAds(adSlot, listener, "横幅广告", Color.rgb(0x15, 0x65, 0xC0));
    }

    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAds(adSlot, listener, "插屏广告", Color.rgb(0x2E, 0x7D, 0x32));
    }

    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAds(adSlot, listener, "原生广告", Color.rgb(0x6A, 0x1B, 0x9A));
    }

    private void loadExpressAds(final AdSlot adSlot, final NativeExpressAdListener listener, final String label,
                                final int color) {
        answer(adSlot, listener, new Runnable() {
            @Override
            public void run() {
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, adSlot.getAdCount()); i++) {
                    ads.add(new TTNativeExpressAd(mContext, adSlot, label, color));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
        answer(adSlot, listener, new Runnable() {
            @Override
            public void run() {
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        answer(adSlot, listener, new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot));
            }
        });
    }

    /**
     * The stand-in answers at once, well within any timeout, so onTimeout is never called.
     */
    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
        answer(adSlot, listener, new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdLoad(new TTSplashAd(mContext));
            }
        });
    }

    private void answer(final AdSlot adSlot, final ErrorListener listener, final Runnable load) {
        Log.d(TTAdSdk.TAG, "load " + adSlot);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String codeId = adSlot.getCodeId();
                if (!TTAdSdk.sStarted) {
                    listener.onError(ERROR_NOT_STARTED, "tt ad sdk is not started");
                } else if (TextUtils.isEmpty(codeId) || !TextUtils.isDigitsOnly(codeId)) {
                    listener.onError(ERROR_CODE_ID, "code id is not valid: " + codeId);
                } else {
                    load.run();
                }
            }
        });
    }
}
