/*
 * Hands each received broadcast to a BatteryService.BatteryCheckTask, together with the service's
 * handler and check runnable, so the battery check runs outside onReceive.
 */
package com.velvilor.batteryalarmsignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryServiceReceiver extends BroadcastReceiver {
    final BatteryService service;

    BatteryServiceReceiver(BatteryService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // goAsync keeps the broadcast open after onReceive returns, until finish() is called on
        // this result, which the task receives.
        BroadcastReceiver.PendingResult result = goAsync();
        new BatteryService.BatteryCheckTask(result, intent, context, service.handler, service.checkRunnable).execute();
    }
}
