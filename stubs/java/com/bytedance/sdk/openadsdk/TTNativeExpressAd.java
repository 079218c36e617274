/*
 * Stand-in for the TT ad SDK (an outside ad service that is not rebuilt here): an express ad.
 * render() answers with a plain view of the slot's size; the view reports a show when it is in a
 * window (again every slide interval, where one is set) and a click when tapped, and its close
 * mark answers the dislike callback and closes the interstitial dialog.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    private final Context mContext;
    private final AdSlot mAdSlot;
    private final String mLabel;
    private final int mColor;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ExpressAdInteractionListener mListener;
    private TTAdDislike.DislikeInteractionCallback mDislikeCallback;
    private int mSlideIntervalTime;
    private FrameLayout mView;
    private Dialog mDialog;

    TTNativeExpressAd(Context context, AdSlot adSlot, String label, int color) {
        mContext = context;
        mAdSlot = adSlot;
        mLabel = label;
        mColor = color;
    }

    private final Runnable mShow = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onAdShow(mView, getInteractionType());
            }
            if (mSlideIntervalTime > 0 && mView != null) {
                mView.postDelayed(this, mSlideIntervalTime);
            }
        }
    };

    /**
     * Every ad of the stand-in is a download ad.
     */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_DOWNLOAD;
    }

    public void setSlideIntervalTime(int intervalTime) {
        mSlideIntervalTime = intervalTime;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        mDislikeCallback = callback;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        listener.onIdle();
    }

    public void render() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                mView = AdViews.create(mContext, mLabel, mColor);
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onAdClicked(v, getInteractionType());
                        }
                    }
                });
                AdViews.addControl(mView, "×", Gravity.TOP | Gravity.END, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDislikeCallback != null) {
                            mDislikeCallback.onSelected(0, "不感兴趣", false);
                        }
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                });
                AdViews.onAttached(mView, mShow);
                mListener.onRenderSuccess(mView, widthDp(), heightDp());
            }
        });
    }

    private float widthDp() {
        return mAdSlot.getExpressViewAcceptedWidth();
    }

    /**
     * A height of 0 asks the SDK to choose: half the width.
     */
    private float heightDp() {
        return mAdSlot.getExpressViewAcceptedHeight() > 0 ? mAdSlot.getExpressViewAcceptedHeight() : widthDp() / 2;
    }

    /**
     * Shows the rendered view in a dialog, at most 4/5 of the screen wide; its dismissal is the ad's
     * onAdDismiss.
     */
    public void showInteractionExpressAd(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = Math.min(Math.round(widthDp() * metrics.density), metrics.widthPixels * 4 / 5);
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mView, new ViewGroup.LayoutParams(width, Math.round(width * heightDp() / widthDp())));
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialog = null;
                if (mListener instanceof AdInteractionListener) {
                    ((AdInteractionListener) mListener).onAdDismiss();
                }
            }
        });
        mDialog.show();
    }

    public void destroy() {
        mListener = null;
        mDislikeCallback = null;
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mView != null) {
            mView.removeCallbacks(mShow);
        }
    }
}
