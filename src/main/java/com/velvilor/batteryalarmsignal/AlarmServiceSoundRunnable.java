/*
 * Self-rescheduling once-a-second check that restarts AlarmService's ringtone whenever it stops,
 * for as long as the service's ringing flag stays set.
 */
package com.velvilor.batteryalarmsignal;

import android.media.Ringtone;

class AlarmServiceSoundRunnable implements Runnable {
    final AlarmService service;

    AlarmServiceSoundRunnable(AlarmService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.ringing) {
            Ringtone ringtone = service.ringtone;
            if (ringtone != null &&
                !ringtone.isPlaying()) {
                // In play-once mode the tone stays silent after it ends, and the service's
                // vibration also stops if that setting is on.
                if (!Prefs.isAlarmSoundOnce(service.getApplicationContext())) {
                    service.ringtone.play();
                } else if (Prefs.isStopVibrationWhenSoundFinishes(service.getApplicationContext())) {
                    service.stopServiceVibration();
                }
            }

            // Reposted only while ringing, so clearing the flag ends the loop.
            service.handler.postDelayed(this, 1000);
        }
    }
}
