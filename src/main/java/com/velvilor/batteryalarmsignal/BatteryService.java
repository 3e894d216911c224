/*
 * Foreground service that watches ACTION_BATTERY_CHANGED to detect when a plugged-in device
 * reaches its charge target. BatteryCheckTask evaluates each battery intent off the main thread
 * and updates the shared static flags. When it sees a rising edge to "plugged and at target", it
 * starts the alarm through AlarmActivity or AlarmService; when the device is unplugged or drops
 * below target while the alarm is active, it dismisses the alarm. Static helpers start or refresh
 * the service, create its two notification channels, and show or cancel the unplugged
 * notification.
 */
package com.velvilor.batteryalarmsignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.lang.ref.WeakReference;

public class BatteryService
        extends Service
{
    /**
     * Written by BatteryCheckTask on a background thread and read elsewhere; volatile makes each
     * write visible across threads.
     */
    public static volatile boolean isPluggedIn = false;
    /**
     * Holds the previous "plugged and at target" result, so the alarm fires only on a change from
     * false to true. onCreate resets it.
     */
    public static volatile boolean isTargetReached = false;
    /**
     * Set when the alarm launches and cleared on dismissal. AlarmActivity and AlarmService read it
     * to decide whether to keep ringing.
     */
    public static volatile boolean isAlarmActive = false;
    private NotificationCompat.Builder notificationBuilder;
    BroadcastReceiver batteryReceiver;
    Handler handler = new Handler();
    boolean isForeground = false;
    /**
     * Queued 5000 ms after an alarm launch and removed in onDestroy.
     */
    Runnable checkRunnable = new BatteryServiceRunnable(this);


    /**
     * A minimum-priority ongoing notification that opens MainActivity; it keeps the service in the
     * foreground.
     */
    private Notification buildNotification()
    {
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext(), getChannelId());

        builder.setSmallIcon(R.drawable.ic_foreground_service_notification_icon_24dp);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setOnlyAlertOnce(true);
        builder.setChannelId(getChannelId());
        builder.setContentTitle(this.getApplicationContext().getString(R.string
                .foreground_service_notification_title));
        builder.setContentText(this.getApplicationContext().getString(R.string
                .foreground_service_notification_text));
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }


    /**
     * Id 3 matches showUnpluggedNotification.
     */
    static void cancelUnpluggedNotification(Context context)
    {
        NotificationManagerCompat.from(context).cancel(3);
    }


    /**
     * cancelRequested is the task's targetReached. For example: at target, the device is unplugged
     * while the alarm screen is away, so the broadcast goes out, the service stops and the
     * notification is posted. If the level falls below a custom target while still plugged, only
     * the service is stopped.
     */
    static void dismissAlarm(Context context, boolean cancelRequested)
    {
        boolean showNotification = cancelRequested && !AlarmActivity.isShowing;

        if (cancelRequested)
        {
            Intent closeActivityIntent = new Intent();
            closeActivityIntent.setAction("ALARM_ACTIVITY_DISMISS_ALARM");
            context.sendBroadcast(closeActivityIntent);
        }

        AlarmService.stop(context);

        if (showNotification)
        {
            showUnpluggedNotification(context);
        }
    }


    private String getChannelId()
    {
        return getApplicationContext().getString(R.string.foreground_service_channel_id);
    }


    /**
     * Chooses AlarmService when Prefs.isAbovePie holds, Prefs.isAndroidPie holds or the app is not
     * purchased, and neither MainActivity nor UnpluggedActivity is showing. Otherwise it opens
     * AlarmActivity in a new cleared task.
     */
    static void startAlarmOrService(Context context)
    {
        if (Prefs.isAbovePie() &&
                (Prefs.isAndroidPie(context) || !Prefs.isPurchased(context)) &&
                !MainActivity.isShowing
                && !UnpluggedActivity.isShowing)
        {
            AlarmService.start(context);
        }
        else
        {
            try
            {
                Intent intent = new Intent(context, AlarmActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                context.startActivity(intent);
            }
            catch (Exception e1)
            {
                // The activity could not be started, so the alarm runs in the foreground service
                AlarmService.start(context);
            }
        }
    }


    /**
     * Reads no battery state; it only repeats the activity-or-service launch.
     */
    final void checkBattery()
    {
        startAlarmOrService(this);
    }


    /**
     * The unplug time is stored first because the description text formats the elapsed time from
     * it. Request code 2 is used, and auto-cancel removes the notification when tapped.
     */
    static void showUnpluggedNotification(Context context)
    {
        Prefs.setUnplugTime(context, System.currentTimeMillis());

        Intent intent = new Intent(context, UnpluggedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 2, intent, 0);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, context.getString(R.string.unplugged_notification_channel_id));

        notificationBuilder.setSmallIcon(R.drawable.ic_foreground_service_notification_icon_24dp);
        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOnlyAlertOnce(false);
        notificationBuilder.setChannelId(context.getString(R.string.unplugged_notification_channel_id));
        notificationBuilder.setContentTitle(context.getString(R.string.unplugged_notification_title));
        notificationBuilder.setContentText(String.format(context.getString(R.string.unplugged_notification_description),
                Prefs.formatElapsedTime(context)));

        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManagerCompat.from(context).notify(3, notificationBuilder.build());
    }


    /**
     * ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state right
     * away, and each registration therefore causes an immediate evaluation.
     */
    private void registerBatteryReceiver()
    {
        this.batteryReceiver = new BatteryServiceReceiver(this);

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        ifilter.setPriority(100);

        registerReceiver(this.batteryReceiver, ifilter);
    }


    public static void startBatteryService(Context context)
    {
        Intent intent = new Intent(context, BatteryService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            createForegroundChannel(context);
            context.startForegroundService(intent);
        }
        else
        {
            context.startService(intent);
        }
    }


    /**
     * Unregistering a receiver that is not registered throws, and that exception is ignored here.
     */
    private void unregisterBatteryReceiver()
    {
        try
        {
            unregisterReceiver(this.batteryReceiver);
        }
        catch (Exception e) {}
    }


    /**
     * The "refresh" extra makes onStartCommand re-register the receiver, which forces a fresh
     * evaluation from the sticky broadcast.
     */
    public static void refreshBatteryService(Context context)
    {
        Intent intent = new Intent(context, BatteryService.class);
        intent.putExtra("refresh", true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            createForegroundChannel(context);
            context.startForegroundService(intent);
        }
        else
        {
            context.startService(intent);
        }
    }


    /**
     * Creates the minimum-importance service channel and then the unplugged channel, so both exist
     * before any notification is posted.
     */
    private static void createForegroundChannel(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(context
                    .getString(R.string.foreground_service_channel_id), context.getString(R.string
                    .foreground_service_notification_channel_name), NotificationManager.IMPORTANCE_MIN);

            notificationChannel.setDescription(context.getString(R.string
                    .foreground_service_notification_channel_description));
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);

            notificationManager.createNotificationChannel(notificationChannel);
            createUnpluggedChannel(context);
        }
    }


    private static void createUnpluggedChannel(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(context
                    .getString(R.string.unplugged_notification_channel_id), context.getString(R.string
                    .unplugged_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.setDescription(context.getString(R.string
                    .unplugged_notification_channel_description));
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }


    public IBinder onBind(Intent intent)
    {
        return null;
    }


    /**
     * Resetting isTargetReached means a battery already at target when the service starts counts
     * as a new crossing and can ring.
     */
    public void onCreate()
    {
        super.onCreate();

        this.notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext(), getChannelId());

        startForeground(1, buildNotification());

        this.isForeground = true;
        isTargetReached = false;

        registerBatteryReceiver();
    }


    /**
     * Stops listening and drops the pending check before leaving the foreground.
     */
    public void onDestroy()
    {
        super.onDestroy();

        unregisterBatteryReceiver();
        this.handler.removeCallbacks(this.checkRunnable);
        stopForeground(true);

        this.isForeground = false;
    }


    /**
     * stopSelf only requests a stop, so the rest of this method still runs, and onDestroy later
     * unregisters the receiver.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (!Prefs.isAlarmActive(getApplicationContext())) {
            stopSelf();
        }

        if (!this.isForeground)
        {

            this.notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext(), getChannelId());

            startForeground(1, buildNotification());

            this.isForeground = true;
        }

        // A null intent is a system restart under START_STICKY. In that case, or on a refresh
        // request, the receiver is registered again to re-read the battery.
        if ((intent == null) || ((intent != null) && (intent.hasExtra("refresh")) && (intent
                .getBooleanExtra("refresh", false))))
        {
            if (this.batteryReceiver != null) {
                unregisterBatteryReceiver();
            }
            registerBatteryReceiver();
        }

        return START_STICKY;
    }


    /**
     * Evaluates one battery broadcast in the background. It holds the broadcast's PendingResult
     * until onPostExecute finishes it.
     */
    static class BatteryCheckTask
            extends AsyncTask<Void, Void, Void>
    {
        private final BroadcastReceiver.PendingResult pendingResult;
        private final Intent intent;
        private WeakReference<Context> contextRef;
        private final Handler handler;
        private final Runnable runnable;


        BatteryCheckTask(BroadcastReceiver.PendingResult pendingResult, Intent intent, Context
                context, Handler handler, Runnable runnable)
        {
            this.pendingResult = pendingResult;
            this.intent = intent;
            this.contextRef = new WeakReference<>(context);
            this.handler = handler;
            this.runnable = runnable;
        }


        private void launchAlarm()
        {
            BatteryService.startAlarmOrService(this.contextRef.get());
        }


        private void dismissAlarm(boolean cancelRequested)
        {
            BatteryService.dismissAlarm(this.contextRef.get(), cancelRequested);
        }


        /**
         * Returns null in every case; all work happens as side effects on the static flags,
         * preferences and launches.
         */
        protected Void doInBackground(Void... arg0)
        {
            if (this.intent.getAction() != null)
            {
                if (this.intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
                {
                    // A missing extra yields -1, which matches no plug type, so the device counts
                    // as unplugged.
                    int status = this.intent.getIntExtra("status", -1);
                    int plugged = this.intent.getIntExtra("plugged", -1);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // Wireless exists only from API 17.
                        BatteryService.isPluggedIn = (plugged == BatteryManager.BATTERY_PLUGGED_AC) || (plugged == BatteryManager.BATTERY_PLUGGED_USB) || (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS);
                    } else {
                        BatteryService.isPluggedIn = (plugged == BatteryManager.BATTERY_PLUGGED_AC) || (plugged == BatteryManager.BATTERY_PLUGGED_USB);
                    }
                    RefreshIntentService.startRefresh(this.contextRef.get());

                    // For example, level 80 and scale 100 give 0.8. A custom target of 80 then
                    // compares 80.0 >= 80 and counts as reached, while default mode needs 1.0 or a
                    // full status.
                    float batteryLevel = this.intent.getIntExtra("level", -1);
                    float batteryMax = this.intent.getIntExtra("scale", -1);
                    float batteryPct = batteryLevel / batteryMax;

                    boolean targetReached = false;

                    if (!Prefs.isCustomBatteryPercentageEnabled(this.contextRef.get())) {
                        // A full status counts even when level is below scale.
                        targetReached = (batteryPct >= 1.0D) || (status == BatteryManager.BATTERY_STATUS_FULL);
                    } else {
                        targetReached = (batteryPct * 100.0F) >= Prefs.getCustomBatteryPercentage(this.contextRef.get());
                    }

                    // Fires only on a new crossing. If the alarm preference is off,
                    // isTargetReached is still set below, so no alarm fires until the state drops
                    // and rises again.
                    if ((BatteryService.isPluggedIn) && (targetReached) &&
                            (!BatteryService.isAlarmActive) &&
                            (!BatteryService.isTargetReached))
                    {
                        if (Prefs.isAlarmActive(this.contextRef.get()))
                        {
                            Prefs.incrementCompletionQty(this.contextRef.get());

                            Prefs.incrementInterstitialCount(this.contextRef.get());
                            BatteryService.isAlarmActive = true;
                            Prefs.setFullyChargedTime(this.contextRef.get(), System.currentTimeMillis());
                            launchAlarm();
                            // Queues checkRunnable to run five seconds after the launch.
                            this.handler.postDelayed(this.runnable, 5000L);
                        }
                    }
                    else if ((BatteryService.isAlarmActive) && ((!BatteryService.isPluggedIn) || ((!targetReached))))
                    {
                        // The flag is cleared before dismissal, so AlarmService.onStartCommand and
                        // AlarmActivity.onResume see the alarm as over.
                        BatteryService.isAlarmActive = false;
                        dismissAlarm(targetReached);
                    }

                    // Stored as the previous state for the next broadcast's rising-edge test.
                    BatteryService.isTargetReached = (targetReached) && (BatteryService.isPluggedIn);

                    // Plugging back in removes any unplugged notification still showing.
                    if (BatteryService.isPluggedIn)
                    {
                        BatteryService.cancelUnpluggedNotification(this.contextRef.get());
                    }
                }
            }

            return null;
        }


        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            // Finishing the PendingResult completes the broadcast that was kept alive for this
            // task.
            this.pendingResult.finish();
        }
    }
}
