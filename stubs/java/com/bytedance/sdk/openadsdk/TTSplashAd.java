/*
 * Stand-in for the TT ad SDK (an outside ad service that is not rebuilt here): a splash ad. Its
 * plain view reports a show when it is in a window and a click when tapped; unless the app turns
 * it off, the SDK's own countdown reports onAdTimeOver after COUNTDOWN_MS.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class TTSplashAd {

    private static final long COUNTDOWN_MS = 5000;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final View mView;
    private AdInteractionListener mListener;
    private boolean mSdkCountdown = true;

    private final Runnable mTimeOver = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onAdTimeOver();
            }
        }
    };

    TTSplashAd(Context context) {
        mView = AdViews.create(context, "开屏广告", Color.rgb(0xE6, 0x51, 0x00));
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClicked(v, TTAdConstant.INTERACTION_TYPE_DOWNLOAD);
                }
            }
        });
        AdViews.onAttached(mView, new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdShow(mView, TTAdConstant.INTERACTION_TYPE_DOWNLOAD);
                }
                if (mSdkCountdown) {
                    mView.postDelayed(mTimeOver, COUNTDOWN_MS);
                }
            }
        });
    }

    public View getSplashView() {
        return mView;
    }

    public void setNotAllowSdkCountdown() {
        mSdkCountdown = false;
        mView.removeCallbacks(mTimeOver);
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }
}
