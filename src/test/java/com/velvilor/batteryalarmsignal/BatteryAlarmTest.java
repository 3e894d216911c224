/*
 * Robolectric tests of BatteryService's battery checks, driven by sticky battery broadcasts from
 * AppTestCase.battery. They check that a full charge or custom target raises the alarm once per
 * charge, that the alarm is raised again every five seconds, that unplugging ends it and posts a
 * result notification, and that a showing main screen gets the alarm screen started directly. The
 * notification ids expected are 1 for the watching service, 2 for the ringing alarm and 3 for the
 * result.
 */
package com.velvilor.batteryalarmsignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BatteryAlarmTest extends AppTestCase {

    private ServiceController<BatteryService> battery;

    @Before
    public void startWatching() {
        // Stored before the first start command; with it off the service stops itself, as the
        // five-second test shows at its end.
        Prefs.setAlarmActive(context, true);
        // Flags 0 and start id 1; later commands in these tests use start id 2.
        battery = Robolectric.buildService(BatteryService.class).create().startCommand(0, 1);
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void fullChargeRaisesTheAlarmOnceAndUnpluggingPostsTheResult() {
        assertEquals(1, shadowOf(battery.get()).getLastForegroundNotificationId());
        battery(true, 50);
        assertTrue(BatteryService.isPluggedIn);
        assertFalse(BatteryService.isAlarmActive);
        // Null here means no AlarmService start at 50 %; main-screen refreshes are skipped by
        // nextStartedService.
        assertNull(nextStartedService());

        battery(true, 100);
        assertTrue(BatteryService.isAlarmActive);
        assertEquals(1, Prefs.getCompletionQty(context));
        assertTrue(Prefs.getFullyChargedTime(context) > 0);
        assertEquals(AlarmService.class.getName(), nextStartedService());

        // Robolectric only records startService calls, so the alarm service is created and started
        // by hand to inspect its notification and tone.
        AlarmService alarm = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1).get();
        Notification ringing = shadowOf(alarm).getLastForegroundNotification();
        assertEquals(2, shadowOf(alarm).getLastForegroundNotificationId());
        assertEquals(AlarmActivity.class.getName(),
                shadowOf(ringing.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(alarm.ringing);
        assertTrue(alarm.ringtone.isPlaying());
        assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // A second full reading during the same charge starts nothing and leaves the count at 1.
        battery(true, 100);
        assertNull(nextStartedService());
        assertEquals(1, Prefs.getCompletionQty(context));

        // Unplugging ends the alarm, stops AlarmService and posts notification 3 with the elapsed
        // time, which opens the unplugged screen.
        battery(false, 100);
        assertFalse(BatteryService.isAlarmActive);
        assertEquals(AlarmService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
        Notification unplugged = notification(3);
        assertNotNull(unplugged);
        assertTrue(shadowOf(unplugged).getContentText().toString().contains(Prefs.formatElapsedTime(context)));
        assertEquals(UnpluggedActivity.class.getName(),
                shadowOf(unplugged.contentIntent).getSavedIntent().getComponent().getClassName());

        battery(true, 100);
        assertNull(notification(3));
    }

    @Test
    public void customTargetRingsAtItsPercentageAndFallingBelowItEndsTheAlarmQuietly() {
        prefs().edit().putBoolean("custom_battery_percentage_enabled", true)
                .putInt("custom_battery_percentage", 80).commit();
        // 79 stays quiet and 80, the target itself, rings.
        battery(true, 79);
        assertNull(nextStartedService());
        battery(true, 80);
        assertEquals(AlarmService.class.getName(), nextStartedService());

        // Below the target while still plugged in: the alarm stops, with no result to show.
        battery(true, 79);
        assertFalse(BatteryService.isAlarmActive);
        assertEquals(AlarmService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
        assertNull(notification(3));
        // Ending on the level alone sends no dismiss broadcast.
        assertTrue(shadowOf(context).getBroadcastIntents().stream()
                .noneMatch(i -> "ALARM_ACTIVITY_DISMISS_ALARM".equals(i.getAction())));
    }

    @Test
    public void aDismissedAlarmWaitsForTheNextCharge() {
        battery(true, 100);
        nextStartedService();
        // Clears the static flag the way a dismissal does; a later 100 % reading on the same
        // charge starts nothing.
        BatteryService.isAlarmActive = false;
        battery(true, 100);
        assertNull(nextStartedService());

        // Unplugging with no active alarm posts no result, and the next plug-in at 100 % counts as
        // a new charge, making the count 2.
        battery(false, 100);
        assertNull(notification(3));
        battery(true, 100);
        assertEquals(AlarmService.class.getName(), nextStartedService());
        assertEquals(2, Prefs.getCompletionQty(context));
    }

    @Test
    public void theAlarmIsRaisedAgainEveryFiveSecondsUntilTheAlarmIsTurnedOff() {
        battery(true, 100);
        nextStartedService();
        // Five seconds of main-looper time are enough for one repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(AlarmService.class.getName(), nextStartedService());

        // With the stored flag off the next round starts nothing and clears isAlarmActive.
        Prefs.setAlarmActive(context, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(nextStartedService());
        assertFalse(BatteryService.isAlarmActive);

        // Started with the stored flag off, the service stops itself.
        battery.startCommand(0, 2);
        assertTrue(shadowOf(battery.get()).isStoppedBySelf());
    }

    @Test
    public void whileTheMainScreenShowsTheAlarmScreenIsStartedDirectly() {
        // Consent is stored so the main screen opens without a dialog; the BatteryService start
        // from its onCreate is then cleared.
        AdConsentHelper.setNonPersonalizedConsent(context);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(context).clearStartedServices();
        battery(true, 100);
        assertEquals(AlarmActivity.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        assertNull(nextStartedService());
    }
}
