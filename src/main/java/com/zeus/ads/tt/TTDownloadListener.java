package com.zeus.ads.tt;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.zeus.log.api.LogUtils;

/**
 * Logs the download state that the TT SDK reports for download ads.
 */
public class TTDownloadListener implements TTAppDownloadListener {

    private static final String TAG = TTDownloadListener.class.getName();

    @Override
    public void onIdle() {
        LogUtils.d(TAG, "[tt download onIdle] ");
    }
}
