/*
 * Completing the slide control dismisses the alarm, clearing BatteryService's static alarm flag
 * before the activity closes its screen.
 */
package com.velvilor.batteryalarmsignal;

import com.ncorti.slidetoact.SlideToActView;

class AlarmActivitySlideListener implements SlideToActView.OnSlideCompleteListener {
    final AlarmActivity activity;

    AlarmActivitySlideListener(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSlideComplete(SlideToActView view) {
        BatteryService.isAlarmActive = false;
        activity.closeAlarm();
    }
}
