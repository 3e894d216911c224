/*
 * Click listener that ignores the click and leaves the dialog to its own button dismissal.
 */
package com.velvilor.batteryalarmsignal;

import android.content.DialogInterface;

class MainNoOpListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainNoOpListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }

}
