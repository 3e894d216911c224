/*
 * The OK button of the alarm-enabled dialog records the dialog as shown, then either offers the
 * AppStateHelper prompt or falls through to the foreground check dialog.
 */
package com.velvilor.batteryalarmsignal;

import android.content.DialogInterface;

class MainDialogOkListener
        implements DialogInterface.OnClickListener
{
    final MainActivity activity;


    MainDialogOkListener(MainActivity pActivity)
    {
        this.activity = pActivity;
    }


    public void onClick(DialogInterface dialog, int which)
    {
        // This is recorded first, so the dialog counts as shown whichever branch follows.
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
