/*
 * Closes the open alarm screen when a battery update shows the charged threshold is no longer met,
 * clearing the service's static alarm flag first.
 */
package com.velvilor.batteryalarmsignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

class AlarmActivityBatteryReceiver extends BroadcastReceiver {
    final AlarmActivity activity;

    AlarmActivityBatteryReceiver(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null || !intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) return;

        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Float division of level by scale: 80 of 100 gives 0.8, and missing extras give -1/-1,
        // which reads as 1.0.
        float percent = (float) intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // With a custom threshold of 85, 0.8 becomes 80, below 85, so the alarm closes; otherwise
        // only a full level or FULL status counts as charged.
        boolean isCharged = Prefs.isCustomBatteryPercentageEnabled(activity.getApplicationContext()) ? percent * 100 >= Prefs.getCustomBatteryPercentage(activity.getApplicationContext()) : percent >= 1.0 || status == BatteryManager.BATTERY_STATUS_FULL;

        if (isCharged) return;

        BatteryService.isAlarmActive = false;
        activity.closeAlarm();
    }
}
