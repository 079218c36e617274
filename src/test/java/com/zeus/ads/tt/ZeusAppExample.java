/*
 * Walks the app end to end under Robolectric and prints each step instead of asserting. It
 * launches the splash activity as a launcher would and accepts the policy dialog. It then prints
 * the skip label once a second until the game activity is started, or for at most 12 passes. Next
 * it builds AppActivity from the intent the splash started and shows each TT ad type in turn.
 * Position ids are looked up by name through the plugin manager, and TTAdTest's helpers and
 * Recorder capture the callbacks.
 */
package com.zeus.ads.tt;

import static com.zeus.ads.tt.TTAdTest.idle;
import static com.zeus.ads.tt.TTAdTest.idleFor;
import static com.zeus.ads.tt.TTAdTest.latestDialogView;
import static com.zeus.ads.tt.TTAdTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.IAdPluginAdapter;
import com.zeus.ads.api.rewardvideo.IRewardVideoAd;
import com.zeus.ads.impl.AdPluginManager;
import com.zeus.ads.splash.ZeusAdsSplashAdActivity;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric as a launcher and a player would, and prints what happens.
 * Not a test: it asserts nothing. Run it with mvn -q test -Dtest=ZeusAppExample.
 */
@RunWith(RobolectricTestRunner.class)
public class ZeusAppExample {

    /**
     * Plain standard output, the only result this class produces.
     */
    private static void print(String line) {
        System.out.println(line);
    }

    /**
     * Maps a configured position name, such as banner_ad, to the source position id in the
     * manager's AdsInfo for that name.
     */
    private static String posId(String posName) {
        return AdPluginManager.getInstance().getAdsInfo(posName).getSourcePosId();
    }

    @Test
    public void run() {
        // Lets already queued main-looper work run before the launch.
        idle();
        print("== launcher starts ZeusAdsSplashAdActivity with ACTION_MAIN ==");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("magic_extra_data", "launcher-extra");
        Activity splash = Robolectric.buildActivity(ZeusAdsSplashAdActivity.class, launch).setup().get();
        // Right after setup the policy dialog is the latest AlertDialog. Its title and message are
        // printed before the positive button is clicked.
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        print("dialog: " + shadowOf(policy).getTitle() + " | " + shadowOf(policy).getMessage());
        print("tap: " + policy.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TextView skip = splash.findViewById(splash.getResources().getIdentifier("zeus_ads_tt_splash_skip", "id",
                splash.getPackageName()));
        Intent game = null;
        // Polls once per simulated second and stops as soon as a start is recorded, or after 12
        // passes. The label printed on each pass is read before that second elapses.
        for (int second = 0; game == null && second < 12; second++) {
            print("t=" + second + "s skip label: " + skip.getText());
            idleFor(1000);
            game = shadowOf(splash).getNextStartedActivity();
        }
        // Keeps only log lines that begin with [onAd, which picks the splash callbacks out of the
        // activity's log tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ZeusAdsSplashAdActivity.class.getName())) {
            if (item.msg.startsWith("[onAd")) {
                print("splash callback: " + item.msg);
            }
        }
        print("started: " + game.getComponent().getClassName() + " magic_extra_data="
                + game.getStringExtra("magic_extra_data") + ", splash finishing=" + splash.isFinishing());

        print("== the game shows each ad type through the TT plugin ==");
        // Builds the game activity from the exact intent the splash started, extra included.
        Activity activity = Robolectric.buildActivity(AppActivity.class, game).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // addContentView places the container over the existing content instead of replacing it,
        // at full width and wrapped height.
        activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        IAdPluginAdapter tt = AdPluginManager.getInstance().getPlugin(AdPlatform.TT_AD);

        TTAdTest.Recorder banner = new TTAdTest.Recorder();
        IBannerAd bannerAd = tt.createBannerAd(activity, posId("banner_ad"), container);
        bannerAd.setAdListener(banner);
        bannerAd.show("home");
        idle();
        tap(container, "横幅广告");
        bannerAd.hide();
        print("banner (show, tap, hide): " + banner.events);

        TTAdTest.Recorder interstitial = new TTAdTest.Recorder();
        IInterstitialAd interstitialAd = tt.createInterstitialAd(activity, posId("interstitial_ad"));
        interstitialAd.setAdListener(interstitial);
        interstitialAd.load(interstitial);
        idle();
        // true asks for the reward variant. The tap before dismissal is what earns the reward, as
        // in TTAdTest.
        interstitialAd.show("level_end", true);
        idle();
        tap(latestDialogView(), "插屏广告");
        ShadowDialog.getLatestDialog().dismiss();
        idleFor(1000);
        print("interstitial (load, reward show, tap, dismiss): " + interstitial.events);

        TTAdTest.Recorder nativeAd = new TTAdTest.Recorder();
        INativeAd nativeAdAd = tt.createNativeAd(activity, posId("native_ad"), 0, 0);
        nativeAdAd.setAdListener(nativeAd);
        nativeAdAd.load(nativeAd);
        idle();
        nativeAdAd.show(activity, container, "pause");
        idle();
        tap(container, "×");
        // 600 ms covers the delayed reload after the close mark, so the printed readiness reflects
        // that reload.
        idleFor(600);
        print("native (load, show, close mark): " + nativeAd.events + ", ready again=" + nativeAdAd.isReady());

        TTAdTest.Recorder fullScreen = new TTAdTest.Recorder();
        IFullScreenVideoAd fullScreenAd = tt.createFullScreenVideoAd(activity, posId("fullscreen_video_ad"));
        fullScreenAd.setAdListener(fullScreen);
        fullScreenAd.load(fullScreen);
        idle();
        fullScreenAd.show("level_start");
        // 15 s lets the video play to its end before the close tap.
        idleFor(15000);
        tap(latestDialogView(), "关闭");
        print("full-screen video (load, show, watch, close): " + fullScreen.events);

        TTAdTest.Recorder reward = new TTAdTest.Recorder();
        IRewardVideoAd rewardAd = tt.createRewardVideoAd(activity, posId("reward_video_ad"));
        rewardAd.setAdListener(reward);
        rewardAd.load(reward);
        idle();
        rewardAd.show("double_coins");
        idleFor(15000);
        tap(latestDialogView(), "关闭");
        // The reward callback comes only after the close, so another 500 ms passes before
        // printing.
        idleFor(500);
        print("reward video (load, show, watch, close): " + reward.events);
    }
}
