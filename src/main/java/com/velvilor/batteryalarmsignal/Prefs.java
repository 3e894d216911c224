/*
 * Static helpers over the default SharedPreferences file that hold the alarm settings, charge and
 * unplug timestamps, dialog-seen flags, and two counters for the rate prompt and interstitial ads.
 * completion_qty also works as a switch: Integer.MAX_VALUE means the rate prompt is off for good,
 * and only in that state does int_count grow and interstitials become eligible. The writers use
 * commit(), which writes to disk before it returns. The class also initializes the ads SDK once
 * per process and shows the foreground-check dialog until it has been seen.
 */
package com.velvilor.batteryalarmsignal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;

class Prefs {

    static boolean isAndroidPie(Context context) {
        // The context is ignored; the result matches isAbovePie.
        return isAbovePie();
    }

    public static void incrementInterstitialCount(Context context) {
        // Counting starts only once completion_qty is Integer.MAX_VALUE, that is after
        // disableRatePrompt; before that, each call returns without writing.
        if (Prefs.getCompletionQty(context) < Integer.MAX_VALUE) return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("int_count", prefs.getInt("int_count", 0)+1);
        editor.commit();
    }

    public static void resetInterstitialCount(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("int_count", 0);
        editor.commit();
    }
    
    static boolean isAbovePie() {
       // Strictly above P: API 28 gives false and 29 gives true.
       return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    static void initAdsOnce(Activity activity) {
        // Initializes only when consent allows ads and it has not yet run in this process; without
        // consent it does nothing, and a later call can still initialize.
        if (AdConsentHelper.canLoadAds(activity) && !adInitialized) {
			com.google.android.gms.ads.MobileAds.initialize(activity, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
            adInitialized = true;
        }
    }

    /**
     * Static, so it lasts for the life of the process and starts false again after a restart.
     */
    private static boolean adInitialized;

    static void showCheckForegroundDialogIfNeeded(Activity activity) {
        if (!isCheckForegroundShown(activity)) showCheckForegroundDialog(activity);
    }

    static boolean hasVibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A null service and a device without vibration hardware both give false.
        return vibrator != null && vibrator.hasVibrator();
    }

    static int getCompletionQty(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0.
        return prefs.getInt("completion_qty", 0);
    }

    static void resetCompletionQty(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("completion_qty", 0);
        editor.commit();
    }

    static void incrementCompletionQty(Context context) {
        // Stops at Integer.MAX_VALUE, so the counter never overflows and the disabled state set by
        // disableRatePrompt is kept.
        if (Prefs.getCompletionQty(context) < Integer.MAX_VALUE) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt("completion_qty", Prefs.getCompletionQty(context)+1);
            editor.commit();
        }
    }
    
    private static void showCheckForegroundDialog(Activity activity) {
        // Inflated with a null parent, so the layout root's own layout params are not applied.
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_check_foreground, null);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.check_foreground_dialog_title);
        // Confirming and cancelling both mark the dialog as seen, so either way it appears only
        // once.
        builder.setPositiveButton(R.string.check_foreground_dialog_ok, new CheckForegroundOkListener(activity));
        builder.setOnCancelListener(new CheckForegroundCancelListener(activity));

        builder.setView(dialogView);
        // Back press cancels the dialog and runs the cancel listener.
        builder.setCancelable(true);

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    static void setUnplugTime(Context context, long unplugTime) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("unplug_time", unplugTime);
        editor.commit();
    }

    static long getUnplugTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("unplug_time", 0);
    }

    static void setFullyChargedTime(Context context, long time) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("fully_charged_time", time);
        editor.commit();
    }

    static long getFullyChargedTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("fully_charged_time", 0);
    }

    static boolean isCheckForegroundShown(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("check_foreground_shown", false);
    }

    static void setCheckForegroundShown(Context context, boolean newValue) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("check_foreground_shown", newValue);
        editor.commit();
    }

    static void disableRatePrompt(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Integer.MAX_VALUE is the disabled marker checked by shouldShowRatePrompt,
        // incrementCompletionQty and both interstitial gates.
        editor.putInt("completion_qty", Integer.MAX_VALUE);
        editor.commit();
    }

    static boolean isRateThresholdReached(Context context) {
        // Also true once the prompt is disabled, since Integer.MAX_VALUE is above 4.
        return getCompletionQty(context) >= 4;
    }

    static boolean shouldShowRatePrompt(Context context) {
        // True from 4 up to one below the marker: 4 shows the prompt, 3 does not, and
        // Integer.MAX_VALUE does not.
        return getCompletionQty(context) >= 4 &&
            getCompletionQty(context) < Integer.MAX_VALUE;
    }

    static void setAlarmActive(Context context, boolean newValue) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("is_alarm_active", newValue);
        editor.commit();
    }

    static boolean isPurchased(Context context) {
        return false;
    }

    static boolean isAlarmActive(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("is_alarm_active", false);
    }

    static void setAlarmEnabledDialogShown(Context context, boolean shown) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("alarm_enabled_dialog", shown);
        editor.commit();
    }

    static boolean isAlarmEnabledDialogShown(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("alarm_enabled_dialog", false);
    }

    static boolean isCustomBatteryPercentageEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("custom_battery_percentage_enabled", false);
    }

    static int getCustomBatteryPercentage(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key means 100 percent.
        return prefs.getInt("custom_battery_percentage", 100);
    }

    public static boolean shouldShowInterstitial(Context context) {
        // Interstitials are considered only after the rate prompt is disabled, and then only once
        // int_count reaches 2.
        if (Prefs.getCompletionQty(context) < Integer.MAX_VALUE) return false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("int_count", 0) >= 2;
    }

    static boolean isAlarmSoundEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("alarm_sound_enabled", true);
    }

    static String getAlarmSound(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("alarm_sound", "");
    }

    static boolean isAlarmVibrate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("alarm_vibrate", true);
    }

    static boolean isAlarmSoundOnce(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("alarm_sound_once", false);
    }

    static boolean isStopVibrationWhenSoundFinishes(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("alarm_stop_vibration_when_sound_finishes", false);
    }

    static String formatElapsedTime(Context context) {
        long chargedTime = Prefs.getFullyChargedTime(context);
        long unplugTime = Prefs.getUnplugTime(context);
        // Both times read as 0 when unset; an unplug time earlier than the charge time gives a
        // negative duration.
        long diff = unplugTime-chargedTime;

        org.joda.time.Duration duration = new org.joda.time.Duration(diff);
        // toPeriod fills only hours, minutes, seconds and millis, so 25 hours prints as 25 instead
        // of rolling into days.
        org.joda.time.Period period = duration.toPeriod();

        // Formats the period as hours:minutes:seconds with two digits each
        org.joda.time.format.PeriodFormatterBuilder builder = new org.joda.time.format.PeriodFormatterBuilder();
        builder.printZeroAlways();
        builder.minimumPrintedDigits(2);
        builder.appendHours();
        builder.appendSeparator(":");
        builder.appendMinutes();
        builder.appendSeparator(":");
        builder.appendSeconds();
        // Millis are not appended, so they are dropped: a diff of 3,725,000 ms is 1 h 2 min 5 s
        // and prints "01:02:05".
        return builder.toFormatter().print(period);
    }
}
