/*
 * Acts as the launch screen: it shows a splash ad and then hands off to the game activity.
 * onCreate closes at once for a launch without ACTION_MAIN or one that is not the task root, and
 * otherwise asks ZeusSDK to show the privacy policy with this activity as the listener. Accepting
 * the policy loads the splash ad, and refusing it goes straight on. Leaving always passes through
 * proceedToNext, a two-step gate on nextPending that onResume, onPause and the ad listener's close
 * and error callbacks feed. A TimeoutHandler turns a missing load into an error after 8 seconds
 * and turns a shown ad into a close 10 seconds later.
 */
package com.zeus.ads.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zeus.ads.api.entity.AdsInfo;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.splash.IZeusSplashAdListener;
import com.zeus.ads.api.splash.ZeusSplashAd;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;
import com.zeus.policy.api.OnPrivacyPolicyListener;

import java.lang.ref.WeakReference;

public class ZeusAdsSplashAdActivity extends Activity implements OnPrivacyPolicyListener {

    private static final String TAG = ZeusAdsSplashAdActivity.class.getName();

    private ZeusSplashAd splashAd;
    private FrameLayout container;

    private TimeoutHandler timeoutHandler;

    /**
     * Gate read by proceedToNext: while false, the next call only arms it; while true, the next
     * call launches the game activity.
     */
    private boolean nextPending = false;
    private String extraData;

    /**
     * Static so the static TimeoutHandler can read it; the load and show callbacks set it, and so
     * does the timeout itself, which makes the 8-second timeout report an error at most once per
     * load.
     */
    private static volatile boolean adLoaded = false;
    /**
     * Set once any ad click is reported; until then dispatchKeyEvent swallows the back and home
     * keys.
     */
    private boolean clicked = false;

    /**
     * Filled in by onAdShow: shownInfo is handed to onAdClose by the 10-second message, and
     * shownPlatform decides in onPause whether nextPending stays armed. Being static, both outlive
     * this activity instance.
     */
    private static AdsInfo shownInfo;
    private static AdPlatform shownPlatform;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        String action = getIntent().getAction();
        LogUtils.w(TAG, "[action] " + action);
        // A launch without ACTION_MAIN counts as a duplicate: its intent is forwarded to the
        // platform lifecycle and this instance closes without showing anything.
        if (!Intent.ACTION_MAIN.equals(action)) {
            LogUtils.w(TAG, "Warning!Reduplicate game activity was detected.Activity will finish immediately.");
            ZeusPlatform.Lifecycle.onNewIntent(getIntent());
            finish();
            return;
        }
        // When another activity is already the root of this task, this instance closes without
        // showing the splash.
        if (!isTaskRoot()) {
            LogUtils.w(TAG, "isTaskRoot: false");
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Passed on unchanged to the game activity by startNextActivity; it is null when the
            // extra is absent.
            extraData = intent.getStringExtra("magic_extra_data");
        }
        container = new FrameLayout(this);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The splash flow only continues from onAccept or onRefuse, which the privacy policy flow
        // calls on this activity.
        ZeusSDK.getInstance().showPrivacyPolicy(this, false, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, "[onResume] ");
        // The first resume after creation only arms the gate. A later resume after a pause
        // launches the game if a close or error arrived while the activity was paused.
        proceedToNext();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d(TAG, "[onPause] ");
        // Pausing disarms the gate, so a close reported while paused only re-arms it and the
        // launch waits for onResume. For XIAOMI_AD, TT_AD and HUAWEI_AD the gate stays armed, so
        // the next resume or close launches at once.
        nextPending = false;
        if (shownPlatform == AdPlatform.XIAOMI_AD || shownPlatform == AdPlatform.TT_AD ||
                shownPlatform == AdPlatform.HUAWEI_AD) {
            nextPending = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d(TAG, "[onStop] ");
    }

    @Override
    public void onAccept() {
        // Without a container there is nowhere to put the ad, so the game starts directly.
        if (container != null) {
            loadSplashAd(container);
        } else {
            startNextActivity();
        }
    }

    @Override
    public void onRefuse() {
        LogUtils.d(TAG, "[onRefuse] ");
        startNextActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZeusPlatform.Lifecycle.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "[onDestroy] ");
        // Pending messages are removed so the timeout and the auto-close cannot call the listener
        // after the activity is gone; failures from the ad's destroy are only printed.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        try {
            if (splashAd != null) {
                splashAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZeusPlatform.Lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZeusPlatform.Lifecycle.onActivityResult(requestCode, resultCode, data);
    }

    private void loadSplashAd(ViewGroup container) {
        ZeusSplashAdListener listener = new ZeusSplashAdListener();
        // set timeout handler
        adLoaded = false;
        // adLoaded is static and may still be true from an earlier load, so it is cleared before
        // the timeout is armed. Message 1 fires after 1000 * 8 = 8000 ms and reports an error
        // unless a load or show came first.
        timeoutHandler = new TimeoutHandler(listener);
        timeoutHandler.sendEmptyMessageDelayed(1, 1000 * 8);
        // show ad
        splashAd = new ZeusSplashAd(this, "splash_ad", container);
        // The timeout handler holds this same listener weakly, so the ad path and the timeout path
        // both end in proceedToNext.
        splashAd.setAdListener(listener);
        splashAd.show("splash");
    }

    /**
     * Handles two timed messages: what 1 is the load timeout and what 2 is the automatic close
     * that onAdShow schedules. The listener is held weakly, so once it has been collected a
     * message does nothing.
     */
    public static class TimeoutHandler extends Handler {
        private WeakReference<ZeusSplashAdListener> mReference;

        TimeoutHandler(ZeusSplashAdListener listener) {
            mReference = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Setting adLoaded after reporting makes the timeout fire its error at most once.
                if (!adLoaded) {
                    if (mReference != null && mReference.get() != null) {
                        mReference.get().onAdError(-1, "load splash ad timeout");
                    }
                    adLoaded = true;
                }
            } else if (msg.what == 2) {
                if (mReference != null && mReference.get() != null) {
                    mReference.get().onAdClose(shownInfo);
                }
            }
        }
    }

    /**
     * Two-step gate: a call while nextPending is false only arms it, and a call while it is true
     * starts the game. For example, onResume arms it first, and a later onAdClose or onAdError is
     * the second call. The gate is re-armed even after a launch.
     */
    private void proceedToNext() {
        LogUtils.d(TAG, "[next] ");
        if (nextPending) {
            startNextActivity();
        }
        nextPending = true;
    }

    private void startNextActivity() {
        LogUtils.d(TAG, "[startNextActivity] ");
        // Pending timeout and close messages are dropped first, so neither can reach proceedToNext
        // again after the hand-off.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        try {
            // The game activity is looked up by name at runtime. If the lookup or the start
            // throws, the error is only printed and this activity stays open, because finish is
            // never reached.
            Class cls = Class.forName("org.cocos2dx.cpp.AppActivity");
            Intent intent = new Intent(this, cls);
            intent.putExtra("magic_extra_data", extraData);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back and home are consumed while the splash is up, until an ad click has been reported.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            if (clicked) {
                return super.dispatchKeyEvent(event);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The ad and the TimeoutHandler both report through this listener; onAdClose and onAdError
     * both funnel into proceedToNext.
     */
    public class ZeusSplashAdListener implements IZeusSplashAdListener {

        @Override
        public void onAdLoaded() {
            LogUtils.d(TAG, "[onAdLoaded] ");
            adLoaded = true;
        }

        @Override
        public void onAdShow(AdsInfo adsInfo) {
            LogUtils.d(TAG, "[onAdShow] " + adsInfo);
            // A show counts as a load, so the pending timeout stays silent. The platform and info
            // are saved for onPause and the auto-close, which is scheduled 1000 * 10 = 10000 ms
            // later, so it fires even if the ad never reports a close itself.
            adLoaded = true;
            shownPlatform = adsInfo.getAdPlatform();
            shownInfo = adsInfo;
            if (timeoutHandler != null) {
                timeoutHandler.sendEmptyMessageDelayed(2, 1000 * 10);
            }
        }

        @Override
        public void onAdClick(AdsInfo adsInfo) {
            LogUtils.d(TAG, "[onAdClick] " + adsInfo);
            clicked = true;
        }

        @Override
        public void onAdClose(AdsInfo adsInfo) {
            LogUtils.d(TAG, "[onAdClose] " + adsInfo);
            proceedToNext();
        }

        @Override
        public void onAdError(int code, String message) {
            LogUtils.e(TAG, "[onAdFailed] code=" + code + ",msg=" + message);
            proceedToNext();
        }
    }
}
