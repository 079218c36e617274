/*
 * Stand-in for the TT ad SDK (an outside ad service that is not rebuilt here): the "not
 * interested" answer of an express ad's close mark.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
