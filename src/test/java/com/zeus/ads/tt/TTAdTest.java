/*
 * Exercises the TT ad plugin that AdPluginManager already holds, across splash, banner,
 * interstitial, native, full-screen video and reward video ads. Each test creates an ad through
 * the plugin and attaches the Recorder as ad listener, often also as load listener. It then steps
 * Robolectric's main looper with idle or idleFor so that timed callbacks fire in order. The
 * asserted event lists fix both which callbacks run and their order. Views are reached by resource
 * id name, or by the text they show through tap and find; dialog contents are reached through the
 * latest dialog's decor view.
 */
package com.zeus.ads.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPluginAdapter;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.rewardvideo.IRewardVideoAd;
import com.zeus.ads.api.rewardvideo.IRewardVideoAdListener;
import com.zeus.ads.api.splash.ISplashAd;
import com.zeus.ads.api.splash.ISplashAdListener;
import com.zeus.ads.impl.AdPluginManager;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.core.impl.storage.ZeusStorageManager;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The TT plugin as the plugin manager starts it at ZeusSDK.init, driven through the stand-in SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class TTAdTest {

    /**
     * Position ids passed to the plugin. The splash tests set SPLASH_ID against "splash-id", which
     * the plugin rejects as not valid.
     */
    private static final String SPLASH_ID = "887382967";
    private static final String BANNER_ID = "945401011";
    private static final String INTERSTITIAL_ID = "945401012";
    private static final String NATIVE_ID = "945401013";
    private static final String FULLSCREEN_ID = "945401014";
    private static final String REWARD_ID = "945401015";

    /**
     * JUnit builds a new test instance for each test method, so recorded events never carry over
     * between tests.
     */
    private final Recorder recorder = new Recorder();
    private Activity activity;
    private FrameLayout container;
    private IAdPluginAdapter plugin;

    /**
     * Lets queued main-looper work run first. It then builds a resumed AppActivity whose whole
     * content view is a bare FrameLayout, used as the ad container, and takes the TT_AD plugin
     * from the manager.
     */
    @Before
    public void setUp() {
        idle();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        plugin = AdPluginManager.getInstance().getPlugin(AdPlatform.TT_AD);
    }

    /**
     * Runs every task due now on the main looper without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward by the given milliseconds and runs each task that
     * comes due. The tests reach countdown ticks and delayed reloads this way.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Taps the view that shows the text, or the ad view around it when the text is not tappable.
     */
    static void tap(View root, String text) {
        // When the matching TextView is not clickable, the click goes to its direct parent
        // instead. The idle afterwards lets posted click handling finish before the caller
        // asserts.
        View view = find(root, text);
        (view.isClickable() ? view : (View) view.getParent()).performClick();
        idle();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text has exactly the
     * given characters, or null if none has. contentEquals compares characters, so styled text
     * still matches.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Root view of the most recently shown dialog's window. The interstitial and video tests
     * search it for the text they tap.
     */
    static View latestDialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Resolves a resource id by name at run time against the activity's package.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Every AdType value must be supported. The plugin's init success line must already be in the
     * log, which shows the plugin was started before the test body ran.
     */
    @Test
    public void pluginManagerStartsTheSdkAndTTAdSupportsEveryType() {
        assertTrue(plugin instanceof TTAd);
        for (AdType adType : AdType.values()) {
            assertTrue(plugin.isSupport(adType));
        }
        assertTrue(ShadowLog.getLogsForTag(TTAd.class.getName()).stream()
                .anyMatch(log -> log.msg.contains("[tt ad sdk init success]")));
    }

    /**
     * After show and one idle, the container holds one ad view, the label reads 5, and the
     * recorder has seen load, then show. Each 1000 ms step lowers the label by one, down to 0. A
     * further 5000 ms yields exactly one onAdClose, so ticks after zero do not repeat the close.
     */
    @Test
    public void splashCountsDownFromFiveThenClosesOnce() {
        ISplashAd splashAd = plugin.createSplashAd(activity, SPLASH_ID, container, null, null);
        splashAd.setAdListener(recorder);
        splashAd.show("splash");
        idle();
        TextView skip = activity.findViewById(id("zeus_ads_tt_splash_skip"));
        ViewGroup adContainer = activity.findViewById(id("zeus_ads_tt_splash_container"));
        assertEquals(1, adContainer.getChildCount());
        assertEquals("5 | 跳过", skip.getText().toString());
        assertEquals(List.of("onAdLoaded", "onAdShow"), recorder.events);

        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Checked before each step, so a close that arrives before the label has reached 0
            // fails the test.
            assertFalse(recorder.events.contains("onAdClose"));
            idleFor(1000);
            labels.add(skip.getText().toString());
        }
        assertEquals(List.of("4 | 跳过", "3 | 跳过", "2 | 跳过", "1 | 跳过", "0 | 跳过"), labels);
        idleFor(5000);
        assertEquals(List.of("onAdLoaded", "onAdShow", "onAdClose"), recorder.events);
    }

    /**
     * Clicking the skip view gives one close, and 10 more seconds of looper time add no further
     * close. A second ad with id splash-id gets only a single onAdError whose message names the
     * rejected id: no load and no show.
     */
    @Test
    public void splashSkipTapClosesAtOnceAndARefusedLoadErrsOnce() {
        ISplashAd splashAd = plugin.createSplashAd(activity, SPLASH_ID, container, null, null);
        splashAd.setAdListener(recorder);
        splashAd.show("splash");
        idle();
        activity.findViewById(id("zeus_ads_tt_splash_skip")).performClick();
        idleFor(10000);
        assertEquals(List.of("onAdLoaded", "onAdShow", "onAdClose"), recorder.events);

        Recorder refused = new Recorder();
        ISplashAd badAd = plugin.createSplashAd(activity, "splash-id", container, null, null);
        badAd.setAdListener(refused);
        badAd.show("splash");
        idleFor(5000);
        assertEquals(List.of("onAdError code id is not valid: splash-id"), refused.events);
    }

    /**
     * Delivers message 1 to the ad's private mHandler by reflection before the load has finished.
     * The recorder then sees only onAdError timeout, and the load completing within the next 10 s
     * adds no callback.
     */
    @Test
    public void splashLoadAfterTheLocalTimeoutIsDropped() throws Exception {
        ISplashAd splashAd = plugin.createSplashAd(activity, SPLASH_ID, container, null, null);
        splashAd.setAdListener(recorder);
        splashAd.show("splash");
        Field field = TTSplashAd.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        ((Handler) field.get(splashAd)).handleMessage(Message.obtain(null, 1));
        idleFor(10000);
        assertEquals(List.of("onAdError timeout"), recorder.events);
    }

    /**
     * The banner adds one view to the container and logs a show_ad analytics event carrying the
     * scene, ad type, platform and position id. A tap on the banner text gives onAdClick. Two
     * hides and a destroy then give a single onAdClose and leave the container empty, so the
     * repeated hide does not repeat the close.
     */
    @Test
    public void bannerShowsInTheContainerAndClosesOnce() {
        IBannerAd banner = plugin.createBannerAd(activity, BANNER_ID, container);
        banner.setAdListener(recorder);
        banner.show("home");
        idle();
        assertEquals(1, container.getChildCount());
        assertEquals(List.of("onAdLoaded", "onAdShow"), recorder.events);
        assertTrue(ShadowLog.getLogsForTag(ZeusAdsAnalytics.class.getName()).stream().anyMatch(log -> log.msg.contains(
                "eventName='show_ad', scene='home', adType=BANNER, adPlat=TT_AD, adPosId='" + BANNER_ID + "', msg='null'")));

        tap(container, "横幅广告");
        banner.hide();
        banner.hide();
        banner.destroy();
        assertEquals(List.of("onAdLoaded", "onAdShow", "onAdClick", "onAdClose"), recorder.events);
        assertEquals(0, container.getChildCount());
    }

    /**
     * A hide before the first load has rendered, and a destroy before the second is processed,
     * both keep the container empty. The only callback is onAdLoaded from the first request.
     */
    @Test
    public void bannerHiddenOrDestroyedBeforeItsLoadStaysOut() {
        IBannerAd banner = plugin.createBannerAd(activity, BANNER_ID, container);
        banner.setAdListener(recorder);
        banner.show("home");
        banner.hide();
        idle();
        banner.show("home");
        banner.destroy();
        idle();
        assertEquals(0, container.getChildCount());
        assertEquals(List.of("onAdLoaded"), recorder.events);
    }

    /**
     * Tapping the × mark closes the banner with no click event and sets the container to GONE.
     */
    @Test
    public void bannerDislikeMarkClosesIt() {
        IBannerAd banner = plugin.createBannerAd(activity, BANNER_ID, container);
        banner.setAdListener(recorder);
        banner.show("home");
        idle();
        tap(container, "×");
        assertEquals(List.of("onAdLoaded", "onAdShow", "onAdClose"), recorder.events);
        assertEquals(View.GONE, container.getVisibility());
    }

    /**
     * After load, isReady is true; show puts up a dialog and clears readiness. Dismissing the
     * dialog and waiting 1000 ms gives onAdClose and a quiet reload: isReady is true again and no
     * second onAdLoaded is recorded.
     */
    @Test
    public void interstitialShowsInADialogAndReloadsQuietlyAfterDismissal() {
        IInterstitialAd interstitial = plugin.createInterstitialAd(activity, INTERSTITIAL_ID);
        interstitial.setAdListener(recorder);
        interstitial.load(recorder);
        idle();
        assertTrue(interstitial.isReady());

        interstitial.show("level", false);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(interstitial.isReady());
        dialog.dismiss();
        idleFor(1000);
        assertEquals(List.of("onAdLoaded", "onAdShow", "onAdClose"), recorder.events);
        assertTrue(interstitial.isReady());
    }

    /**
     * Sets adguide in the SDK's SharedPreferences store first; the test then expects the hint
     * toast on a reward show. load(null) means no onAdLoaded reaches the recorder. A tap on the ad
     * before dismissal leads to onAdReward after the close.
     */
    @Test
    public void interstitialRewardNeedsATapBeforeDismissal() {
        ZeusStorageManager.getInstance().putBoolean("adguide", true);
        IInterstitialAd interstitial = plugin.createInterstitialAd(activity, INTERSTITIAL_ID);
        interstitial.setAdListener(recorder);
        interstitial.load(null);
        idle();
        interstitial.show("level", true);
        idle();
        assertEquals("点击广告才能获得奖励！", ShadowToast.getTextOfLatestToast());
        tap(latestDialogView(), "插屏广告");
        ShadowDialog.getLatestDialog().dismiss();
        idleFor(1000);
        assertEquals(List.of("onAdShow", "onAdClick", "onAdClose", "onAdReward"), recorder.events);

        // Clearing the shared list lets the second show be checked on its own. Closing through the
        // × mark with no tap ends in onAdRewardFailed instead of a reward.
        recorder.events.clear();
        interstitial.show("level", true);
        idle();
        tap(latestDialogView(), "×");
        idleFor(1000);
        assertEquals(List.of("onAdShow", "onAdClose", "onAdRewardFailed"), recorder.events);
    }

    /**
     * Calls the private load listener by reflection with an empty result list, so the first load
     * listener gets one onAdError with the data-error message. A second load then succeeds, which
     * shows the empty result ended the first request instead of leaving it marked as loading.
     */
    @Test
    public void interstitialEmptyLoadResultEndsTheRequest() throws Exception {
        IInterstitialAd interstitial = plugin.createInterstitialAd(activity, INTERSTITIAL_ID);
        Recorder first = new Recorder();
        interstitial.load(first);
        Field field = TTExpressInterstitialAd.class.getDeclaredField("mInteractionAdListener");
        field.setAccessible(true);
        ((TTAdNative.NativeExpressAdListener) field.get(interstitial)).onNativeExpressAdLoad(Collections.emptyList());
        assertEquals(List.of("onAdError TTNativeExpressAd return data error"), first.events);

        Recorder second = new Recorder();
        interstitial.load(second);
        idle();
        assertEquals(List.of("onAdLoaded"), second.events);
    }

    /**
     * show adds one view to the container and clears readiness. After hide, isReady is still false
     * at 400 ms and true by 600 ms. The × mark likewise gives onAdClose and readiness again after
     * 600 ms. Only the first load reports onAdLoaded.
     */
    @Test
    public void nativeAdShowsInTheContainerAndReloadsAfterHideOrDislike() {
        INativeAd nativeAd = plugin.createNativeAd(activity, NATIVE_ID, 0, 0);
        nativeAd.setAdListener(recorder);
        nativeAd.load(recorder);
        idle();
        assertTrue(nativeAd.isReady());

        nativeAd.show(activity, container, "home");
        idle();
        assertEquals(1, container.getChildCount());
        assertFalse(nativeAd.isReady());
        nativeAd.hide();
        idleFor(400);
        assertFalse(nativeAd.isReady());
        idleFor(200);
        assertTrue(nativeAd.isReady());

        nativeAd.show(activity, container, "home");
        idle();
        tap(container, "×");
        idleFor(600);
        assertEquals(List.of("onAdLoaded", "onAdShow", "onAdClose", "onAdShow", "onAdClose"), recorder.events);
        assertTrue(nativeAd.isReady());
    }

    /**
     * show and hide run with no idle between them, so the render that show queued finds the ad
     * hidden. Nothing is added to the container and no onAdShow is reported.
     */
    @Test
    public void nativeHiddenBeforeItsRenderStaysOut() {
        INativeAd nativeAd = plugin.createNativeAd(activity, NATIVE_ID, 0, 0);
        nativeAd.setAdListener(recorder);
        nativeAd.load(null);
        idle();
        nativeAd.show(activity, container, "home");
        nativeAd.hide();
        idle();
        assertEquals(0, container.getChildCount());
        assertEquals(List.of(), recorder.events);
    }

    /**
     * load after destroy answers its listener synchronously with the destroyed message, so no idle
     * is needed before the assertion.
     */
    @Test
    public void nativeLoadAfterDestroyTellsTheLoadListener() {
        INativeAd nativeAd = plugin.createNativeAd(activity, NATIVE_ID, 0, 0);
        nativeAd.destroy();
        nativeAd.load(recorder);
        assertEquals(List.of("onAdError tt native ad is destroy."), recorder.events);
    }

    /**
     * load(null) keeps onAdLoaded out of the list. A tap in the dialog gives onAdClick, 15 s of
     * play gives onVideoPlayFinish, and the close tap gives onAdClose; 500 ms later the ad is
     * ready again.
     */
    @Test
    public void fullScreenVideoPlaysToTheEndClosesAndReloads() {
        IFullScreenVideoAd video = plugin.createFullScreenVideoAd(activity, FULLSCREEN_ID);
        video.setAdListener(recorder);
        video.load(null);
        idle();
        assertTrue(video.isReady());
        video.show("level");
        idle();
        tap(latestDialogView(), "全屏视频广告");
        idleFor(15000);
        tap(latestDialogView(), "关闭");
        idleFor(500);
        assertEquals(List.of("onAdShow", "onAdClick", "onVideoPlayFinish", "onAdClose"), recorder.events);
        assertTrue(video.isReady());

        // The second show is skipped right away, so the remaining 15 s produce neither a play
        // finish nor a click.
        recorder.events.clear();
        video.show("level");
        idle();
        tap(latestDialogView(), "跳过");
        idleFor(15000);
        assertEquals(List.of("onAdShow", "onAdClose"), recorder.events);
    }

    /**
     * With adguide set, show raises the full-play hint toast. Right after the 15 s wait and the
     * close tap, four events are recorded, ending with onAdClose. onAdReward arrives only as the
     * fifth event, 500 ms after the close.
     */
    @Test
    public void rewardVideoRewardsAFinishedPlayAfterTheClose() {
        ZeusStorageManager.getInstance().putBoolean("adguide", true);
        IRewardVideoAd video = plugin.createRewardVideoAd(activity, REWARD_ID);
        video.setAdListener(recorder);
        video.load(recorder);
        idle();
        video.show("level");
        idle();
        assertEquals("观看完整视频获得奖励！", ShadowToast.getTextOfLatestToast());
        idleFor(15000);
        tap(latestDialogView(), "关闭");
        assertEquals(List.of("onAdLoaded", "onAdShow", "onVideoPlayFinish", "onAdClose"), recorder.events);
        idleFor(500);
        assertEquals("onAdReward", recorder.events.get(4));
    }

    /**
     * Skipping before the end yields a close, then onAdRewardFailed, and no onVideoPlayFinish even
     * after the full 15 s.
     */
    @Test
    public void rewardVideoSkippedBeforeTheEndFailsTheReward() {
        IRewardVideoAd video = plugin.createRewardVideoAd(activity, REWARD_ID);
        video.setAdListener(recorder);
        video.load(null);
        idle();
        video.show("level");
        idle();
        tap(latestDialogView(), "跳过");
        idleFor(15000);
        assertEquals(List.of("onAdShow", "onAdClose", "onAdRewardFailed"), recorder.events);
    }

    /**
     * Each refusal arrives on the recorder as onAdError: a second load while the first is running,
     * a show before that load completes, and a load after destroy. The first load still completes
     * and reports onAdLoaded to its own recorder.
     */
    @Test
    public void loadAndShowGuardsRefuseWhileLoadingBeforeLoadAndAfterDestroy() {
        IRewardVideoAd video = plugin.createRewardVideoAd(activity, REWARD_ID);
        video.setAdListener(recorder);
        Recorder first = new Recorder();
        video.load(first);
        video.load(recorder);
        video.show("level");
        idle();
        video.destroy();
        video.load(recorder);
        assertEquals(List.of("onAdLoaded"), first.events);
        assertEquals(List.of("onAdError tt reward video ad is loading",
                "onAdError tt reward video ad is not ready,please load first.",
                "onAdError tt reward video ad is destroy"), recorder.events);
    }

    /**
     * Records every callback of every ad type, in order.
     */
    static class Recorder implements ISplashAdListener, IBannerAdListener, IInterstitialAdListener,
            INativeAdListener, IFullScreenVideoAdListener, IRewardVideoAdListener, OnAdLoadListener {

        /**
         * One list serves every listener role, so it shows how load-listener and ad-listener
         * callbacks interleave.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onAdLoaded() {
            events.add("onAdLoaded");
        }

        @Override
        public void onAdShow(AdPlatform adPlatform, String posId) {
            events.add("onAdShow");
        }

        @Override
        public void onAdClick(AdPlatform adPlatform, String posId) {
            events.add("onAdClick");
        }

        @Override
        public void onAdClose(AdPlatform adPlatform, String posId) {
            events.add("onAdClose");
        }

        @Override
        public void onAdReward(AdPlatform adPlatform, String posId) {
            events.add("onAdReward");
        }

        @Override
        public void onAdRewardFailed(AdPlatform adPlatform, String posId) {
            events.add("onAdRewardFailed");
        }

        @Override
        public void onVideoPlayFinish(AdPlatform adPlatform, String posId) {
            events.add("onVideoPlayFinish");
        }

        /**
         * Records the message, not the code, so assertions can match the exact refusal text.
         */
        @Override
        public void onAdError(int code, String msg) {
            events.add("onAdError " + msg);
        }
    }
}
