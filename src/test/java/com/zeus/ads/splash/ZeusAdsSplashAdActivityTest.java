/*
 * Drives the splash activity under Robolectric from launch, through the privacy policy dialog, to
 * the hand-off to AppActivity. Each test builds the activity with an intent and clicks one button
 * of the latest AlertDialog. It then idles the main looper, sometimes for a set number of seconds,
 * so that posted countdown and start steps run. assertGameStarted checks the next started
 * activity, that the launch extra came across and that the splash is finishing. The last test
 * calls ZeusSplashAd directly with a position name that has no entry.
 */
package com.zeus.ads.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zeus.ads.api.entity.AdsInfo;
import com.zeus.ads.api.splash.IZeusSplashAdListener;
import com.zeus.ads.api.splash.ZeusSplashAd;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZeusAdsSplashAdActivityTest {

    /**
     * Runs whatever is already queued on the main looper, so that work is finished before a test
     * launches the activity.
     */
    @Before
    public void startSdk() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() creates, starts and resumes the splash activity with the given action and a marker
     * extra. assertGameStarted later expects that extra on the intent that starts the game.
     */
    private static Activity launch(String action) {
        Intent intent = new Intent(action).putExtra("magic_extra_data", "from-launcher");
        return Robolectric.buildActivity(ZeusAdsSplashAdActivity.class, intent).setup().get();
    }

    /**
     * Fails unless the most recent AlertDialog is showing. It then clicks the given button and
     * idles the looper, so work the click handler posted has run before the caller asserts.
     */
    private static void answerPolicy(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next recorded startActivity intent and checks three things: it targets
     * AppActivity, it still carries the launch extra's value, and the splash has called finish.
     */
    private static void assertGameStarted(Activity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("from-launcher", next.getStringExtra("magic_extra_data"));
        assertTrue(splash.isFinishing());
    }

    /**
     * Looks a view up by its resource id name at run time, so no compile-time R reference is
     * needed. The generic return type lets callers assign the result to any View subclass without
     * a cast.
     */
    private static <T extends android.view.View> T find(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /**
     * After acceptance the ad container holds one child and the skip label starts at 5.
     */
    @Test
    public void acceptShowsTheSplashAdThenStartsTheGame() {
        Activity splash = launch(Intent.ACTION_MAIN);
        answerPolicy(DialogInterface.BUTTON_POSITIVE);

        ViewGroup adContainer = find(splash, "zeus_ads_tt_splash_container");
        TextView skip = find(splash, "zeus_ads_tt_splash_skip");
        assertEquals(1, adContainer.getChildCount());
        assertEquals("5 | 跳过", skip.getText().toString());
        // The back key is consumed while the ad shows: dispatchKeyEvent returns true and the
        // activity stays open.
        assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());

        // The two waits bracket the end of the splash: nothing has started at 4 s, and the game
        // has started by 6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertGameStarted(splash);
    }

    /**
     * A refusal skips the ad. The game start is already recorded right after the dialog click,
     * with no further idling.
     */
    @Test
    public void refuseStartsTheGameAtOnce() {
        Activity splash = launch(Intent.ACTION_MAIN);
        answerPolicy(DialogInterface.BUTTON_NEGATIVE);
        assertGameStarted(splash);
    }

    /**
     * Clicking the skip label ends the ad before the countdown runs out and starts the game
     * straight away.
     */
    @Test
    public void skipTapClosesTheSplashAdAndStartsTheGame() {
        Activity splash = launch(Intent.ACTION_MAIN);
        answerPolicy(DialogInterface.BUTTON_POSITIVE);
        ((TextView) find(splash, "zeus_ads_tt_splash_skip")).performClick();
        assertGameStarted(splash);
    }

    /**
     * With any action other than ACTION_MAIN the activity finishes at once. No policy dialog
     * appears and nothing is started.
     */
    @Test
    public void launchWithAnotherActionFinishesWithoutShowingAnything() {
        Activity splash = launch(Intent.ACTION_VIEW);
        assertTrue(splash.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * A position name with no entry, here no_such_ad, yields exactly one callback: onAdError with
     * code -1. None of the other four events fires.
     */
    @Test
    public void unknownPositionAnswersAdError() {
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        final List<String> events = new ArrayList<>();
        ZeusSplashAd splashAd = new ZeusSplashAd(activity, "no_such_ad", new FrameLayout(activity));
        splashAd.setAdListener(new IZeusSplashAdListener() {
            @Override
            public void onAdLoaded() {
                events.add("onAdLoaded");
            }

            @Override
            public void onAdShow(AdsInfo adsInfo) {
                events.add("onAdShow");
            }

            @Override
            public void onAdClick(AdsInfo adsInfo) {
                events.add("onAdClick");
            }

            @Override
            public void onAdClose(AdsInfo adsInfo) {
                events.add("onAdClose");
            }

            @Override
            public void onAdError(int code, String message) {
                events.add("onAdError " + code);
            }
        });
        splashAd.show("splash");
        assertEquals(List.of("onAdError -1"), events);
    }
}
