/*
 * Checks through Robolectric that the privacy-policy dialog remembers an acceptance but not a
 * refusal. After a refusal, the next call without forceShow opens a new dialog. After an
 * acceptance, such a call opens none and reports accept at once, while forceShow opens one anyway.
 * One listener records every answer, in order, in a shared list.
 */
package com.zeus.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.zeus.policy.api.OnPrivacyPolicyListener;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZeusSDKTest {

    private final List<String> answers = new ArrayList<>();
    private final OnPrivacyPolicyListener listener = new OnPrivacyPolicyListener() {
        @Override
        public void onAccept() {
            answers.add("accept");
        }

        @Override
        public void onRefuse() {
            answers.add("refuse");
        }
    };

    private AlertDialog showPolicy(Activity activity, boolean forceShow) {
        ZeusSDK.getInstance().showPrivacyPolicy(activity, forceShow, listener);
        // The latest dialog stays the same object when a call opens no new one, so the test can
        // use identity to tell whether a dialog was shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void privacyPolicyAcceptIsRememberedAndRefuseIsNot() {
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AlertDialog first = showPolicy(activity, false);
        assertTrue(first.isShowing());
        // The resource is looked up by name at run time, so the check fails if that string
        // resource is renamed.
        assertEquals(activity.getString(activity.getResources().getIdentifier("zeus_privacy_policy_content", "string",
                activity.getPackageName())), shadowOf(first).getMessage().toString());
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main-thread work queued by the click, so the answer is recorded before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog second = showPolicy(activity, false);
        assertNotSame(first, second);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("refuse", "accept"), answers);

        // The same dialog object means no new dialog was opened once the policy had been accepted.
        assertSame(second, showPolicy(activity, false));
        assertEquals(List.of("refuse", "accept", "accept"), answers);
        assertNotSame(second, showPolicy(activity, true));
    }
}
