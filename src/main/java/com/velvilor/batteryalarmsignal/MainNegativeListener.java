/*
 * The decline button sets completion_qty to Integer.MAX_VALUE through disableRatePrompt, so the
 * rate prompt is not shown again.
 */
package com.velvilor.batteryalarmsignal;

import android.content.DialogInterface;

class MainNegativeListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainNegativeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Prefs.disableRatePrompt(activity.getApplicationContext());
    }

}
