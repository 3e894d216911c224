/*
 * Accepting the rate prompt turns it off for good, then opens the app's store page through
 * MainActivity.
 */
package com.velvilor.batteryalarmsignal;

import android.content.DialogInterface;

class MainPositiveListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainPositiveListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Prefs.disableRatePrompt(activity.getApplicationContext());
        activity.openPlayStore();
    }
}
