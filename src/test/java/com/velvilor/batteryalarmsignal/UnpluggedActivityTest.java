/*
 * Robolectric tests of the screen shown after unplugging. Each test seeds Prefs and shared
 * preferences, opens the activity through open(), then checks the result text, the share and
 * dismiss buttons, the started intents and the stored counters.
 */
package com.velvilor.batteryalarmsignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UnpluggedActivityTest extends AppTestCase {

    @Before
    public void chargedThenUnplugged() {
        // The gap is 4,725,000 − 1,000,000 = 3,725,000 ms, which is 3,725 s or 1 h 2 min 5 s, so
        // the result text reads 01:02:05.
        Prefs.setFullyChargedTime(context, 1_000_000L);
        Prefs.setUnplugTime(context, 4_725_000L);
    }

    private UnpluggedActivity open() {
        UnpluggedActivity activity = Robolectric.buildActivity(UnpluggedActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void resultScreenShowsTheTimeOnTheChargerSharesAndDismisses() {
        UnpluggedActivity activity = open();
        assertEquals("Your phone stayed on the charger for 01:02:05 after it was full.",
                activity.resultText.getText().toString());
        // With no custom percentage set, the share button stays hidden and no rate dialog opens.
        assertEquals(View.INVISIBLE, activity.shareButton.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        // The layout's left drawable lands on the start side, and only there.
        assertNotNull(activity.dismissButton.getCompoundDrawablesRelative()[0]);
        assertNull(activity.dismissButton.getCompoundDrawablesRelative()[2]);
        activity.dismissButton.performClick();
        assertTrue(activity.isFinishing());
        // This dismissal leaves int_count at 0, unlike the later one made with the rate prompt
        // turned off.
        assertEquals(0, prefs().getInt("int_count", 0));

        // Enabling a custom 80% target switches the text to the percentage wording and makes the
        // share button visible.
        prefs().edit().putBoolean("custom_battery_percentage_enabled", true)
                .putInt("custom_battery_percentage", 80).commit();
        Prefs.disableRatePrompt(context);
        activity = open();
        assertEquals("Your phone reached 80% and stayed on the charger for 01:02:05 after that.",
                activity.resultText.getText().toString());
        assertEquals(View.VISIBLE, activity.shareButton.getVisibility());
        activity.shareButton.performClick();
        Intent chooser = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
        // Back finishes the activity just as dismiss does, but only the dismiss click that follows
        // raises int_count.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // With the rate prompt off, dismissals count towards the interstitial.
        activity.dismissButton.performClick();
        assertEquals(1, prefs().getInt("int_count", 0));
    }

    @Test
    public void rateDialogAtTheFourthChargeActsOnEachAnswer() {
        // The three arrays line up by index. Positive stores Integer.MAX_VALUE and keeps the
        // screen open, negative stores Integer.MAX_VALUE and leaves, and an answer of 0 resets the
        // count to 0 and leaves.
        int[] answers = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0};
        int[] countAfter = {Integer.MAX_VALUE, Integer.MAX_VALUE, 0};
        boolean[] leaves = {false, true, true};
        for (int i = 0; i < answers.length; i++) {
            // The count goes back to 4 before each round, since every answer rewrites it.
            prefs().edit().putInt("completion_qty", 4).commit();
            UnpluggedActivity activity = open();
            answer(answers[i]);
            assertEquals(countAfter[i], Prefs.getCompletionQty(context));
            assertEquals(leaves[i], activity.isFinishing());
        }
        // Only the positive answer starts an activity, a market link to this package; the null on
        // the next lookup shows the other answers start none.
        assertEquals("market://details?id=" + context.getPackageName(),
                shadowOf(context).getNextStartedActivity().getDataString());
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
