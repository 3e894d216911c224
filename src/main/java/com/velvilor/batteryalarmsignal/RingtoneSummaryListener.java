/*
 * Updates a preference's summary to match its new value. A list shows the label of the selected
 * entry, a ringtone picker shows the tone's title or the silent text, and any other preference
 * shows the raw string.
 */
package com.velvilor.batteryalarmsignal;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.text.TextUtils;

final class RingtoneSummaryListener
        implements Preference.OnPreferenceChangeListener
{
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        String stringValue = newValue.toString();

        if ((preference instanceof ListPreference))
        {
            ListPreference listPreference = (ListPreference)preference;
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            // A value that is not among the entries gives index -1, which clears the summary.
            preference.setSummary(prefIndex >= 0 ?
                    listPreference.getEntries()[prefIndex] :
                    null);
        }
        else if (!(preference instanceof RingtonePreference))
        {
            preference.setSummary(stringValue);
        }
        else if (TextUtils.isEmpty(stringValue))
        {
            // RingtonePreference stores an empty string when "Silent" is picked.
            preference.setSummary(R.string.pref_alarm_sound_silent);
        }
        else
        {
            Ringtone ringtone =
                    RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));

            // A URI that no longer resolves to a tone leaves the summary blank.
            if (ringtone == null)
            {
                preference.setSummary(null);
            }
            else
            {
                preference.setSummary(ringtone.getTitle(preference.getContext()));
            }
        }
        // Returns true on every path, so the new value is always saved.
        return true;
    }
}
