/*
 * Button handler that only marks the AppStateHelper prompt as handled, so the main dialogs stop
 * offering it.
 */
package com.velvilor.batteryalarmsignal;

import android.content.Context;
import android.content.DialogInterface;

final class DismissDialogListener
        implements DialogInterface.OnClickListener
{
    final Context context;


    DismissDialogListener(Context pContext)
    {
        this.context = pContext;
    }


    public void onClick(DialogInterface dialog, int which)
    {
        AppStateHelper.setPromptHandled(this.context, true);
    }
}
