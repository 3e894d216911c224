/*
 * OK handler for the sound-once dialog from AlarmSoundChangeListener; the click does nothing
 * beyond closing the dialog.
 */
package com.velvilor.batteryalarmsignal;

import android.content.DialogInterface;

class SoundDialogOkListener
        implements DialogInterface.OnClickListener
{
    final AlarmSoundChangeListener owner;


    SoundDialogOkListener(AlarmSoundChangeListener pOwner)
    {
        this.owner = pOwner;
    }


    public void onClick(DialogInterface dialog, int which) {}
}
