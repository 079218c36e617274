/*
 * Stand-in for the TT ad SDK (an outside ad service that is not rebuilt here): a full-screen video
 * ad, played as VideoAd describes.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;

public class TTFullScreenVideoAd extends VideoAd {

    public interface FullScreenVideoAdInteractionListener extends VideoAd.Listener {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        mListener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        play(activity, "全屏视频广告", Color.rgb(0x37, 0x47, 0x4F));
    }
}
