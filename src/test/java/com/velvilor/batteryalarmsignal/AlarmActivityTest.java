/*
 * Robolectric tests of the alarm screen. Each test marks the alarm raised, then ring() builds
 * AlarmActivity through resume and runs pending main-looper work; the base class has already reset
 * the static flags, raised the alarm volume and made every tone last two seconds. The tests cover
 * the title, tone and vibration, slide-to-dismiss, a custom target, sound-once, a missing tone
 * file and the unplug path.
 */
package com.velvilor.batteryalarmsignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest extends AppTestCase {

    /**
     * Kept so a test can pause or destroy the screen that ring() built last.
     */
    private ActivityController<AlarmActivity> controller;

    @Before
    public void alarmRaised() {
        // Without this flag the screen closes as soon as it opens, as the last test shows.
        BatteryService.isAlarmActive = true;
    }

    private AlarmActivity ring() {
        controller = Robolectric.buildActivity(AlarmActivity.class).setup();
        idle();
        return controller.get();
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** Drags the slider's thumb to toX and lets its animation run, which the listener waits for. */
    private static void drag(AlarmActivity activity, float toX) {
        // The touch goes down at (height/2, height/2), a point near the slider's left end.
        float y = activity.slideToAct.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.slideToAct.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, y, y, 0));
        activity.slideToAct.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        activity.slideToAct.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, y, 0));
        // Two seconds of looper time lets the thumb's animation finish before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void alarmScreenRingsVibratesAndSlidingToTheEndDismissesIt() {
        AlarmActivity activity = ring();
        assertEquals(activity.getString(R.string.text_alarm_activity_title), activity.titleText.getText().toString());
        // Showing the screen is expected to stop AlarmService, the service that raised it.
        assertEquals(AlarmService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.ringtone.isPlaying());
        assertTrue(vibrating());
        assertEquals(activity.getString(R.string.text_alarm_slide_to_dismiss), activity.slideToAct.getText().toString());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Half the width is not enough; only a drag to the full width finishes the screen and
        // clears isAlarmActive.
        drag(activity, activity.slideToAct.getWidth() / 2f);
        assertFalse(activity.isFinishing());
        assertTrue(BatteryService.isAlarmActive);
        drag(activity, activity.slideToAct.getWidth());
        assertTrue(activity.isFinishing());
        assertFalse(BatteryService.isAlarmActive);

        // Pausing alone stops tone and vibration and clears isShowing.
        controller.pause();
        assertFalse(activity.ringtone.isPlaying());
        assertFalse(vibrating());
        assertFalse(AlarmActivity.isShowing);
    }

    @Test
    public void customTargetTitleAndLevelBelowItClosesTheScreen() {
        prefs().edit().putBoolean("custom_battery_percentage_enabled", true)
                .putInt("custom_battery_percentage", 80).commit();
        AlarmActivity activity = ring();
        assertTrue(activity.titleText.getText().toString().contains("80"));

        // A level equal to the target, 80, keeps the screen; 79, one below, closes it and clears
        // the alarm.
        battery(true, 80);
        assertFalse(activity.isFinishing());
        battery(true, 79);
        assertTrue(activity.isFinishing());
        assertFalse(BatteryService.isAlarmActive);
    }

    @Test
    public void theToneRepeatsUnlessSoundOnceIsSetWhichCanAlsoEndTheVibration() {
        AlarmActivity activity = ring();
        // 2.5 s is past the 2 s tone length set in AppTestCase, so only a repeating tone is still
        // playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(activity.ringtone.isPlaying());
        controller.pause().stop().destroy();

        prefs().edit().putBoolean("alarm_sound_once", true).commit();
        activity = ring();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(activity.ringtone.isPlaying());
        assertTrue(vibrating());
        controller.pause().stop().destroy();

        // With this extra option the vibration also ends once the single play is over.
        prefs().edit().putBoolean("alarm_stop_vibration_when_sound_finishes", true).commit();
        activity = ring();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(vibrating());
    }

    @Test
    public void aChosenToneWhoseFileIsGoneLeavesTheAlarmVibrating() {
        Uri deleted = Uri.parse("file:///sdcard/Ringtones/deleted.ogg");
        // Setting the data source to this URI now throws FileNotFoundException, like a tone whose
        // file was deleted.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, deleted), new FileNotFoundException());
        prefs().edit().putString("alarm_sound", deleted.toString()).commit();
        // AlarmService is built directly to check that it vibrates despite the failed tone, then
        // destroyed before the screen is tried.
        AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
        assertTrue(vibrating());
        service.onDestroy();

        ring();
        assertTrue(AlarmActivity.isShowing);
        assertTrue(vibrating());
        controller.pause();
        assertFalse(vibrating());
    }

    @Test
    public void unpluggingOpensTheUnpluggedScreenAndAnEndedAlarmClosesAtOnce() {
        AlarmActivity activity = ring();
        // true is the unplugged case: the tests expect the unplugged screen to start, the unplug
        // time to be stored, this screen to finish and no notification to remain.
        BatteryService.dismissAlarm(context, true);
        idle();
        Intent unplugged = shadowOf(context).getNextStartedActivity();
        assertEquals(UnpluggedActivity.class.getName(), unplugged.getComponent().getClassName());
        assertTrue(Prefs.getUnplugTime(context) > 0);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());

        // A fresh screen opened after the alarm ended finishes at once.
        BatteryService.isAlarmActive = false;
        assertTrue(ring().isFinishing());
    }
}
