/*
 * Stand-in for the TT ad SDK (an outside ad service that is not rebuilt here): its entry point.
 * init answers on the main thread, success for a non-empty app id and fail otherwise, and the
 * loads of TTAdNative are refused until a success.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class TTAdSdk {

    static final String TAG = "TTAdSdk";
    static final int ERROR_APP_ID = 40000;
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    static volatile boolean sStarted;

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, final TTAdConfig config, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config.isDebug()) {
                    Log.d(TAG, "init " + config);
                }
                if (TextUtils.isEmpty(config.getAppId())) {
                    callback.fail(ERROR_APP_ID, "app id is empty");
                } else {
                    sStarted = true;
                    callback.success();
                }
            }
        });
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
