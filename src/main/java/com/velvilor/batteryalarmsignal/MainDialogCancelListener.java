/*
 * Cancelling the alarm-enabled dialog marks it as shown. It then shows the AppStateHelper prompt
 * if that prompt is available and not yet handled, and otherwise shows the foreground check dialog
 * if needed; MainDialogOkListener's button does exactly the same.
 */
package com.velvilor.batteryalarmsignal;

import android.content.DialogInterface;

class MainDialogCancelListener
        implements DialogInterface.OnCancelListener
{
    final MainActivity activity;


    MainDialogCancelListener(MainActivity pActivity)
    {
        this.activity = pActivity;
    }


    public void onCancel(DialogInterface dialog)
    {
        Prefs.setAlarmEnabledDialogShown(this.activity.getApplicationContext(), true);
        if ((AppStateHelper.isPromptAvailable()) && (!AppStateHelper.isPromptHandled(this.activity
                .getApplicationContext())))
        {
            AppStateHelper.showPrompt(this.activity);
        }
        else
        {
            Prefs.showCheckForegroundDialogIfNeeded(this.activity);
        }
    }
}
