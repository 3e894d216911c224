/*
 * Cancelling the main rate dialog resets the completion counter to 0, so counting toward the
 * prompt starts over rather than ending for good.
 */
package com.velvilor.batteryalarmsignal;

import android.content.DialogInterface;

class MainCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    MainCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Prefs.resetCompletionQty(activity.getApplicationContext());
    }
}
