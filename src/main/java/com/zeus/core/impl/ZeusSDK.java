/*
 * A process-wide singleton that ZeusApplication starts from onCreate. init stores the application
 * context first, because every other method reads mContext and the startup log already calls
 * getAppVersionName; it then starts AdPluginManager and AnalyticsDispatcher in that order. The
 * remaining methods answer from that context or from ZeusStorageManager, and showPrivacyPolicy
 * keeps the accept flag there.
 */
package com.zeus.core.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.zeus.ads.impl.AdPluginManager;
import com.zeus.analytics.impl.dispatch.AnalyticsDispatcher;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.log.api.LogUtils;
import com.zeus.policy.api.OnPrivacyPolicyListener;

/**
 * The SDK's core: started by the application, it keeps the application context, starts the ad
 * plugins and the analytics dispatcher, and answers the app facts that the other parts ask for.
 */
public class ZeusSDK {

    private static final String TAG = ZeusSDK.class.getName();
    /**
     * The pay total in ZeusStorageManager, raised by the analytics dispatcher.
     */
    public static final String PAY_AMOUNT_KEY = "zeus_pay_amount";
    private static final String PRIVACY_POLICY_ACCEPTED_KEY = "zeus_privacy_policy_accepted";

    private static final ZeusSDK INSTANCE = new ZeusSDK();

    private Context mContext;

    public static ZeusSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // getApplicationContext keeps the singleton from holding an Activity that was passed in as
        // the context.
        mContext = context.getApplicationContext();
        LogUtils.i(TAG, "[zeus sdk init] " + mContext.getPackageName() + " " + getAppVersionName());
        AdPluginManager.getInstance().init(mContext);
        AnalyticsDispatcher.getInstance().init(mContext);
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isDebugMode() {
        // True when the APK is built debuggable, tested by masking FLAG_DEBUGGABLE out of the
        // application flags.
        return (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isLandscapeGame() {
        // Reads the current configuration on each call, so it follows rotation; any orientation
        // other than landscape gives false.
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void runOnMainThread(Runnable runnable, long delayMs) {
        // Always posts, even with delayMs 0, so the runnable runs on a later pass of the main loop
        // and never inline.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }

    /**
     * Null only when the package manager cannot find this app's own package; callers turn that
     * into version code 0 or a null name.
     */
    private PackageInfo getPackageInfo() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "[package info error] " + e);
            return null;
        }
    }

    public int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    public float getPayAmount() {
        return ZeusStorageManager.getInstance().getFloat(PAY_AMOUNT_KEY);
    }

    /**
     * Asks for the policy in a dialog that only its two buttons close. An accept is remembered,
     * and later calls answer onAccept at once unless forceShow is true; a refuse is not kept.
     */
    public void showPrivacyPolicy(final Activity activity, boolean forceShow, final OnPrivacyPolicyListener listener) {
        // forceShow is checked first, so a forced show skips the storage read.
        if (!forceShow && ZeusStorageManager.getInstance().getBoolean(PRIVACY_POLICY_ACCEPTED_KEY)) {
            LogUtils.d(TAG, "[privacy policy accepted before] ");
            listener.onAccept();
            return;
        }
        // Built with the passed activity, not the stored application context, because a dialog
        // needs an activity window.
        new AlertDialog.Builder(activity)
                .setTitle(getString(activity, "zeus_privacy_policy_title"))
                .setMessage(getString(activity, "zeus_privacy_policy_content"))
                .setCancelable(false)
                .setPositiveButton(getString(activity, "zeus_privacy_policy_accept"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.d(TAG, "[privacy policy accept] ");
                        ZeusStorageManager.getInstance().putBoolean(PRIVACY_POLICY_ACCEPTED_KEY, true);
                        // The flag is written before onAccept, so a call made from inside onAccept
                        // already sees the policy as accepted.
                        listener.onAccept();
                    }
                })
                .setNegativeButton(getString(activity, "zeus_privacy_policy_refuse"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.d(TAG, "[privacy policy refuse] ");
                        listener.onRefuse();
                    }
                })
                .show();
    }

    private static String getString(Context context, String name) {
        // Resolves the string by resource name at run time; a missing name gives id 0, and
        // getString then throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
