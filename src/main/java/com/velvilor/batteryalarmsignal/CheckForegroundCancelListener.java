/*
 * Cancelling the foreground-check dialog records it as seen, so showCheckForegroundDialogIfNeeded
 * does not show it again.
 */
package com.velvilor.batteryalarmsignal;

import android.app.Activity;
import android.content.DialogInterface;

final class CheckForegroundCancelListener implements DialogInterface.OnCancelListener {
    final Activity activity;

    CheckForegroundCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Prefs.setCheckForegroundShown(activity, true);
    }

}
