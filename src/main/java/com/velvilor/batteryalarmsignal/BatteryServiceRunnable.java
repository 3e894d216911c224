/*
 * Polls the battery every 5 seconds while both the static alarm flag and the stored preference are
 * on.
 */
package com.velvilor.batteryalarmsignal;

class BatteryServiceRunnable implements Runnable {
    final BatteryService service;

    BatteryServiceRunnable(BatteryService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (!BatteryService.isAlarmActive) return;
        if (Prefs.isAlarmActive(service.getApplicationContext())) {
            // While the alarm screen is showing, the check is skipped but polling continues.
            if (!AlarmActivity.isShowing) service.checkBattery();
            service.handler.postDelayed(this, 5000);
        } else {
            // With the preference off, the static flag is cleared and nothing is reposted, so
            // polling stops.
            BatteryService.isAlarmActive = false;
        }
    }
}
