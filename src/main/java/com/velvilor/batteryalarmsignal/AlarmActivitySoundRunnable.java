/*
 * Self-rescheduling once-a-second check that restarts AlarmActivity's ringtone whenever it stops,
 * for as long as the activity's ringing flag stays set.
 */
package com.velvilor.batteryalarmsignal;

import android.media.Ringtone;

class AlarmActivitySoundRunnable implements Runnable {
    final AlarmActivity activity;

    AlarmActivitySoundRunnable(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.ringing) {
            Ringtone ringtone = activity.ringtone;
            if (ringtone != null && !ringtone.isPlaying()) {
                // In play-once mode the tone is left silent after it ends, and vibration also
                // stops if that setting is on.
                if (!Prefs.isAlarmSoundOnce(activity.getApplicationContext())) {
                    activity.ringtone.play();
                } else if (Prefs.isStopVibrationWhenSoundFinishes(activity.getApplicationContext())) {
                    activity.stopVibration();
                }
            }

            // The repost happens only inside the ringing check, so clearing the flag ends the
            // loop.
            activity.handler.postDelayed(this, 1000);
        }
    }
}
