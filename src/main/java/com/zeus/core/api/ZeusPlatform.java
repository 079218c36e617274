/*
 * Lifecycle entry points whose bodies only write their arguments to the debug log.
 */
package com.zeus.core.api;

import android.content.Intent;

import com.zeus.log.api.LogUtils;

import java.util.Arrays;

/**
 * Entry points that the host's activities hand their lifecycle calls to.
 */
public class ZeusPlatform {

    private static final String TAG = ZeusPlatform.class.getName();

    /**
     * A static nested class, so hosts call ZeusPlatform.Lifecycle.onNewIntent and the others
     * without an instance.
     */
    public static class Lifecycle {

        public static void onNewIntent(Intent intent) {
            LogUtils.d(TAG, "[onNewIntent] " + intent);
        }

        public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Arrays.toString prints the array contents, and it prints "null" for a null array
            // rather than failing.
            LogUtils.d(TAG, "[onRequestPermissionsResult] requestCode=" + requestCode + ",permissions="
                    + Arrays.toString(permissions) + ",grantResults=" + Arrays.toString(grantResults));
        }

        public static void onActivityResult(int requestCode, int resultCode, Intent data) {
            LogUtils.d(TAG, "[onActivityResult] requestCode=" + requestCode + ",resultCode=" + resultCode
                    + ",data=" + data);
        }
    }
}
