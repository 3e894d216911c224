/*
 * Pressing OK on the foreground-check dialog records it as seen, so
 * showCheckForegroundDialogIfNeeded does not show it again.
 */
package com.velvilor.batteryalarmsignal;

import android.app.Activity;
import android.content.DialogInterface;

final class CheckForegroundOkListener implements DialogInterface.OnClickListener {
    final Activity activity;

    CheckForegroundOkListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Prefs.setCheckForegroundShown(activity, true);
    }
}
