/*
 * Does nothing on click; an AlertDialog button still closes its dialog.
 */
package com.velvilor.batteryalarmsignal;

import android.content.DialogInterface;

final class NoOpDialogClickListener
        implements DialogInterface.OnClickListener
{
    public void onClick(DialogInterface dialog, int which) {}
}
