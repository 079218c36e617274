/*
 * Stand-in for the TT ad SDK (an outside ad service that is not rebuilt here): hands out the ad
 * loaders.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
