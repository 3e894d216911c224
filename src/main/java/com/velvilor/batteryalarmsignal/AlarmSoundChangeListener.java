package com.velvilor.batteryalarmsignal;

import android.media.RingtoneManager;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.support.v7.app.AlertDialog;

/**
 * Sets the alarm_sound picker to notification tones when the value trimmed and lower-cased
 * equals "true", and otherwise to alarm tones. The dialog is shown only in the first
 * case.
 */
class AlarmSoundChangeListener
        implements Preference.OnPreferenceChangeListener
{
    final SettingsActivity.AlarmSoundFragment fragment;


    AlarmSoundChangeListener(SettingsActivity.AlarmSoundFragment pFragment)
    {
        this.fragment = pFragment;
    }


    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        if (newValue.toString().trim().toLowerCase().equals("true"))
        {
            ((RingtonePreference)this.fragment.findPreference("alarm_sound")).setRingtoneType(RingtoneManager.TYPE_NOTIFICATION);

            AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
            builder.setTitle(R.string.dialog_sound_once_title);
            builder.setMessage(R.string.dialog_sound_once_message);
            builder.setPositiveButton(R.string.dialog_sound_once_ok, new SoundDialogOkListener(this));
            builder.show();
        }
        else
        {
            ((RingtonePreference)this.fragment.findPreference("alarm_sound")).setRingtoneType(RingtoneManager.TYPE_ALARM);
        }

        return true;
    }
}
