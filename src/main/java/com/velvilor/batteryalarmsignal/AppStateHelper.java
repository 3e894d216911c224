/*
 * Keeps one boolean, "app_state_prompt_handled", in the default shared preferences and builds the
 * three-button dialog about it; nothing here decides when the dialog appears.
 */
package com.velvilor.batteryalarmsignal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

/**
 * The prompt about the system holding back the background service (Doze and app standby, which
 * exist from Android 6 on). Its handled flag is kept like the flags in Prefs.
 */
class AppStateHelper {

    /**
     * True from API 23 (Android 6) up.
     */
    static boolean isPromptAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    static boolean isPromptHandled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so on a fresh install the prompt counts as not handled.
        return prefs.getBoolean("app_state_prompt_handled", false);
    }

    static void setPromptHandled(Context context, boolean handled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("app_state_prompt_handled", handled);
        // commit writes synchronously, so a read right after this call sees the new value.
        editor.commit();
    }

    static void showPrompt(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_standby_title);
        builder.setMessage(R.string.dialog_standby_message);
        // MainActivityTest shows this button starting an ACTION_VIEW on the help URL and leaving
        // the prompt marked handled.
        builder.setPositiveButton(R.string.dialog_standby_open,
                new OpenUrlDialogListener(activity, activity.getString(R.string.standby_help_url)));
        builder.setNegativeButton(R.string.dialog_standby_dismiss, new DismissDialogListener(activity));
        builder.setNeutralButton(R.string.dialog_standby_later, new NoOpDialogClickListener());
        builder.show();
    }
}
