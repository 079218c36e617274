/*
 * Stand-in for the TT ad SDK (an outside ad service that is not rebuilt here): the download state
 * of a download ad. The stand-in downloads nothing, so it only ever reports idle.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
    void onIdle();
}
