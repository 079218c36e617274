/*
 * Stand-in for the TT ad SDK (an outside ad service that is not rebuilt here): its constants.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
