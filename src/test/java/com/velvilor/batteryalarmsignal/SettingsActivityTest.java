/*
 * Robolectric tests of the settings screen. The long test opens it from the main screen's button
 * with the alarm watching at 85 %, then checks up navigation, the silent tone summary, the
 * sound-once switch and its dialog, a chosen tone's title, and an 80 % target that makes the
 * running service raise the alarm. The short test removes the device's vibrator and expects the
 * vibration entry gone.
 */
package com.velvilor.batteryalarmsignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTestCase {

    @Test
    public void settingsFromTheMainScreenPickToneSoundOnceAndATargetThatRingsAt80() {
        AdConsentHelper.setNonPersonalizedConsent(context);
        Prefs.setAlarmActive(context, true);
        ServiceController<BatteryService> battery = Robolectric.buildService(BatteryService.class).create().startCommand(0, 1);
        battery(true, 85);
        // 85 % is short of a full charge and no target is set yet, so no alarm starts.
        assertNull(nextStartedService());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.buttonSettings).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused and stopped as it would be when the settings screen covers it.
        main.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        idle();
        ActionBar actionBar = settings.getSupportActionBar();
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(fragment.findPreference("alarm_vibrate"));
        RingtonePreference tone = (RingtonePreference) fragment.findPreference("alarm_sound");
        // No tone is stored, so the summary shows the silent text.
        assertEquals(settings.getString(R.string.pref_alarm_sound_silent), tone.getSummary().toString());

        SwitchPreference soundOnce = (SwitchPreference) fragment.findPreference("alarm_sound_once");
        // Turning sound-once on switches the tone picker to notification sounds and opens a
        // dialog; turning it off again returns to alarm sounds.
        soundOnce.performClick(fragment.getPreferenceScreen());
        idle();
        assertTrue(Prefs.isAlarmSoundOnce(context));
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, tone.getRingtoneType());
        assertEquals(settings.getString(R.string.dialog_sound_once_title), latestDialogTitle());
        answer(DialogInterface.BUTTON_POSITIVE);
        soundOnce.performClick(fragment.getPreferenceScreen());
        assertEquals(RingtoneManager.TYPE_ALARM, tone.getRingtoneType());

        Uri chosen = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The change listener is called directly with a tone URI, the value a picker result would
        // pass.
        tone.getOnPreferenceChangeListener().onPreferenceChange(tone, chosen.toString());
        assertEquals(RingtoneManager.getRingtone(context, chosen).getTitle(context), tone.getSummary().toString());

        ((SwitchPreference) fragment.findPreference("custom_battery_percentage_enabled")).setChecked(true);
        // Enabling the target also matches the custom_battery_percentage key prefix and starts a
        // refresh, so earlier starts are cleared before the 80 % change.
        shadowOf(context).clearStartedServices();
        Preference target = fragment.findPreference("custom_battery_percentage");
        SeekBar bar = new SeekBar(settings);
        bar.setMax(100);
        bar.setProgress(80);
        ((SeekBar.OnSeekBarChangeListener) target).onProgressChanged(bar, 80, true);
        assertEquals(80, prefs().getInt("custom_battery_percentage", 0));
        assertEquals("80", target.getSummary().toString());

        // The new target restarts the battery check, and the 85 % level now meets it.
        Intent refresh = shadowOf(context).getNextStartedService();
        assertTrue(refresh.getBooleanExtra("refresh", false));
        // Delivered to the same service controller as its second command, since Robolectric does
        // not run recorded starts itself.
        battery.withIntent(refresh).startCommand(0, 2);
        idle();
        assertEquals(AlarmService.class.getName(), nextStartedService());

        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void vibrationIsOfferedOnlyWhereThereIsAVibrator() {
        // With no vibrator the vibration entry is removed while the sound-once entry stays.
        shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertNull(fragment.findPreference("alarm_vibrate"));
        assertNotNull(fragment.findPreference("alarm_sound_once"));
    }
}
