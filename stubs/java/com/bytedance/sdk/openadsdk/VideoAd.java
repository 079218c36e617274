/*
 * Stand-in for the TT ad SDK (an outside ad service that is not rebuilt here): the part that the
 * two video ads share. show plays a plain full-screen view in a dialog: a tap is a bar click, the
 * play ends after PLAY_TIME_MS, the skip control skips before the end and closes after it, and the
 * dialog's dismissal is the close.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

abstract class VideoAd {

    static final long PLAY_TIME_MS = 15000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mShowDownLoadBar = true;
    private boolean mComplete;

    public void setShowDownLoadBar(boolean show) {
        mShowDownLoadBar = show;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        listener.onIdle();
    }

    /**
     * What both video ads' interaction listeners report.
     */
    interface Listener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    Listener mListener;

    /**
     * The end of the play; the reward ad adds its reward.
     */
    void onComplete() {
        if (mListener != null) {
            mListener.onVideoComplete();
        }
    }

    void play(Activity activity, String label, int color) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout view = AdViews.create(activity, label, color);
        View.OnClickListener barClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdVideoBarClick();
                }
            }
        };
        view.setOnClickListener(barClick);
        if (mShowDownLoadBar) {
            AdViews.addControl(view, "立即下载", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, barClick);
        }
        final TextView skip = AdViews.addControl(view, "跳过", Gravity.TOP | Gravity.END, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mComplete && mListener != null) {
                    mListener.onSkippedVideo();
                }
                dialog.dismiss();
            }
        });
        final Runnable complete = new Runnable() {
            @Override
            public void run() {
                mComplete = true;
                skip.setText("关闭");
                onComplete();
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                mHandler.removeCallbacks(complete);
                if (mListener != null) {
                    mListener.onAdClose();
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
        if (mListener != null) {
            mListener.onAdShow();
        }
        mHandler.postDelayed(complete, PLAY_TIME_MS);
    }
}
