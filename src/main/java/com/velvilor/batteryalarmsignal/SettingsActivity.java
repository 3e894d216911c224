/*
 * Shows the app's preferences XML in one fragment placed over the activity's content view. The
 * fragment drops the vibration entry on devices without a vibrator, attaches change listeners,
 * fills the summaries at once, and while resumed watches shared preferences so that a new target
 * makes BatteryService check the level again.
 */
package com.velvilor.batteryalarmsignal;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

/**
 * The settings screen: tone, vibration and target, under an AppCompat action bar whose up goes
 * back.
 */
public class SettingsActivity extends DelegatingPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // replace rather than add, so the content view holds only this fragment.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new AlarmSoundFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen, returning to whatever started it, rather than navigating to a
        // declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class AlarmSoundFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            // Removed from the screen, not just disabled, so SettingsActivityTest finds no such
            // preference.
            if (!Prefs.hasVibrator(getActivity())) {
                getPreferenceScreen().removePreference(findPreference("alarm_vibrate"));
            }
            findPreference("alarm_sound_once").setOnPreferenceChangeListener(new AlarmSoundChangeListener(this));

            // Summaries: the tone's title and the target's number, from the stored values first.
            RingtoneSummaryListener summaryListener = new RingtoneSummaryListener();
            Preference alarmSound = findPreference("alarm_sound");
            alarmSound.setOnPreferenceChangeListener(summaryListener);
            // Change listeners fire only on edits, so each is called once by hand with the stored
            // value to set the first summary.
            summaryListener.onPreferenceChange(alarmSound, Prefs.getAlarmSound(getActivity()));
            Preference percentage = findPreference("custom_battery_percentage");
            percentage.setOnPreferenceChangeListener(summaryListener);
            summaryListener.onPreferenceChange(percentage, Prefs.getCustomBatteryPercentage(getActivity()));
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // A new target is checked against the current level at once.
            if (key.startsWith("custom_battery_percentage") && Prefs.isAlarmActive(getActivity())) {
                BatteryService.refreshBatteryService(getActivity());
            }
        }
    }
}
