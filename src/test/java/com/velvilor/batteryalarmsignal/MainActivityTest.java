/*
 * Robolectric tests of the main screen: the consent dialog, the alarm switch with the dialogs that
 * follow turning it on, the charger text refresh and the rate dialog's four outcomes. Dialogs are
 * read and answered through AppTestCase's helpers, where 0 means cancelling.
 */
package com.velvilor.batteryalarmsignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestCase {

    private MainActivity activity;

    private void startMain() {
        // setup runs create, start and resume; idle then runs work posted to the main looper.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @Test
    public void newUserAnswersConsentThenTurnsTheAlarmOnAndOff() {
        startMain();
        // No consent is stored yet, so the consent dialog is the first thing shown.
        assertEquals(activity.getString(R.string.dialog_consent_title), latestDialogTitle());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(AdConsentHelper.needsConsentPrompt(context));
        assertTrue(AdConsentHelper.isPersonalizedAllowed(context));

        // setChecked fires the switch listener, which stores the flag and starts BatteryService.
        activity.alarmSwitch.setChecked(true);
        idle();
        assertTrue(Prefs.isAlarmActive(context));
        assertEquals(BatteryService.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());

        // The alarm-enabled dialog's OK leads to the standby prompt, whose first button opens help.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Prefs.isAlarmEnabledDialogShown(context));
        // The second dialog is the standby prompt from AppStateHelper.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent help = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(activity.getString(R.string.standby_help_url), help.getDataString());
        assertTrue(AppStateHelper.isPromptHandled(context));

        activity.alarmSwitch.setChecked(false);
        idle();
        assertFalse(Prefs.isAlarmActive(context));
    }

    @Test
    public void theNonPersonalizedAnswerIsAConsentChoiceToo() {
        startMain();
        assertFalse(AdConsentHelper.isConsentChoiceMade(context));
        // The negative button still counts as a choice, and ads can load without personalization.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AdConsentHelper.isConsentChoiceMade(context));
        assertFalse(AdConsentHelper.isPersonalizedAllowed(context));
        assertTrue(AdConsentHelper.canLoadAds(context));
    }

    @Test
    public void chargerStateIsRefreshedAfterEachBatteryBroadcast() {
        // Stored consent keeps the consent dialog away, and with the alarm flag off onCreate
        // starts no service.
        AdConsentHelper.setNonPersonalizedConsent(context);
        startMain();
        assertEquals(activity.getString(R.string.text_charger_disconnected), activity.chargerText.getText().toString());

        Prefs.setAlarmActive(context, true);
        // The plugged-in broadcast makes BatteryService start RefreshIntentService; Robolectric
        // only records that start, so its intent is handled by hand to send the broadcast the
        // resumed screen listens for.
        Robolectric.buildService(BatteryService.class).create().startCommand(0, 1);
        battery(true, 50);
        Intent refresh = shadowOf(context).getNextStartedService();
        assertEquals(RefreshIntentService.class.getName(), refresh.getComponent().getClassName());
        Robolectric.buildIntentService(RefreshIntentService.class, refresh).handleIntent();
        idle();
        assertEquals(activity.getString(R.string.text_charger_connected), activity.chargerText.getText().toString());
    }

    @Test
    public void onceThePromptIsHandledTheAlarmDialogLeadsToTheForegroundCheckOnce() {
        AdConsentHelper.setNonPersonalizedConsent(context);
        // With the standby prompt already handled, cancelling the alarm-enabled dialog leads to
        // the foreground check dialog instead.
        AppStateHelper.setPromptHandled(context, true);
        startMain();
        activity.alarmSwitch.setChecked(true);
        idle();
        answer(0);
        assertTrue(Prefs.isAlarmEnabledDialogShown(context));
        AlertDialog check = latestDialog();
        assertEquals(activity.getString(R.string.check_foreground_dialog_title), latestDialogTitle());
        answer(0);
        assertTrue(Prefs.isCheckForegroundShown(context));

        // Turned on again, neither dialog comes back.
        activity.alarmSwitch.setChecked(false);
        // Off then on again: latestDialog is still the same instance, so neither dialog was shown
        // again.
        activity.alarmSwitch.setChecked(true);
        idle();
        assertSame(check, latestDialog());
    }

    @Test
    public void rateDialogButtonsDoWhatTheirListenersSay() {
        AdConsentHelper.setNonPersonalizedConsent(context);
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL, 0};
        // Each round stores a completion count of 4, which brings up the rate dialog, then expects
        // positive to turn 4 into Integer.MAX_VALUE, negative likewise, neutral to keep 4 and
        // cancel to turn it into 0.
        int[] countAfter = {Integer.MAX_VALUE, Integer.MAX_VALUE, 4, 0};
        for (int i = 0; i < buttons.length; i++) {
            prefs().edit().putInt("completion_qty", 4).commit();
            startMain();
            answer(buttons[i]);
            assertEquals(countAfter[i], Prefs.getCompletionQty(context));
        }
        // Only the positive button went to the store.
        Intent store = shadowOf(context).getNextStartedActivity();
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
