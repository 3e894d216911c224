package com.velvilor.batteryalarmsignal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared set-up: the app's static state starts clean in every test. */
public abstract class AppTestCase {

    Application context;

    @Before
    public void resetAppState() {
        context = RuntimeEnvironment.getApplication();
        // BatteryService's check runs as soon as its broadcast is delivered.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        BatteryService.isPluggedIn = false;
        BatteryService.isTargetReached = false;
        BatteryService.isAlarmActive = false;
        MainActivity.isShowing = false;
        AlarmActivity.isShowing = false;
        UnpluggedActivity.isShowing = false;
        // Every tone on this device plays for two seconds, with the alarm volume up.
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the system's sticky battery broadcast, with the charger on AC or unplugged. */
    void battery(boolean plugged, int level) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        context.sendStickyBroadcast(intent);
        idle();
    }

    /** The next service started, past the main screen's refreshes. */
    String nextStartedService() {
        Intent intent = shadowOf(context).getNextStartedService();
        while (intent != null && intent.getComponent().getClassName().equals(RefreshIntentService.class.getName())) {
            intent = shadowOf(context).getNextStartedService();
        }
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog, or cancels it for 0. */
    static void answer(int button) {
        if (button == 0) {
            latestDialog().cancel();
        } else {
            latestDialog().getButton(button).performClick();
        }
        idle();
    }

    static String latestDialogTitle() {
        return ((TextView) latestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }
}
