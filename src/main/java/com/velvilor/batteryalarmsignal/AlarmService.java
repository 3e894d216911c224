/*
 * Foreground service that rings the alarm in place of, or until, AlarmActivity is shown. start()
 * creates the channel and starts the service. onCreate posts a high-priority notification whose
 * full-screen intent opens AlarmActivity, then plays the chosen tone and vibrates. The service
 * ends through stop(), which AlarmActivity.onResume and BatteryService.dismissAlarm call, or
 * through its own onStartCommand once BatteryService.isAlarmActive is false. onDestroy stops the
 * sound, the vibration and the notification.
 */
package com.velvilor.batteryalarmsignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

public class AlarmService
        extends Service
{
    private NotificationCompat.Builder notificationBuilder;
    Ringtone ringtone = null;
    boolean ringing = false;
    Vibrator vibrator = null;
    Handler handler = new Handler();
    /**
     * Queued 1000 ms after the tone starts.
     */
    Runnable repeatRunnable = new AlarmServiceSoundRunnable(this);


    private Uri getAlarmUri()
    {
        return getRingtoneUri(getApplicationContext());
    }


    /**
     * On API 26 and later the channel must exist before startForegroundService. That call also
     * requires startForeground soon after, which onCreate provides.
     */
    public static void start(Context context)
    {
        Intent intent = new Intent(context, AlarmService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            createNotificationChannel(context);
            context.startForegroundService(intent);
        }
        else
        {
            context.startService(intent);
        }
    }


    /**
     * Uses request code 1 with FLAG_UPDATE_CURRENT. The same pending intent serves both the tap
     * and the full-screen launch of AlarmActivity, and setSound(null) keeps the notification
     * silent because the service plays the tone itself.
     */
    private Notification buildNotification()
    {
        Intent intent = new Intent(this, AlarmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getChannelId());

        builder.setSmallIcon(R.drawable.ic_foreground_service_notification_icon_24dp);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setCategory(NotificationCompat.CATEGORY_ALARM);
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setOnlyAlertOnce(false);
        builder.setSound(null, AudioManager.STREAM_ALARM);
        builder.setContentTitle(getString(R.string.alarm_service_notification_title));
        builder.setContentText(getNotificationText(this));
        builder.setContentIntent(pendingIntent);
        builder.setFullScreenIntent(pendingIntent, true);

        return builder.build();
    }


    /**
     * Calling this when the service is not running does nothing.
     */
    public static void stop(Context context)
    {
        Intent intent = new Intent(context, AlarmService.class);
        context.stopService(intent);
    }


    private String getChannelId()
    {
        return getString(R.string.alarm_service_channel_id);
    }


    /**
     * High importance with sound and vibration disabled, so the channel itself adds no noise to
     * the tone this service plays. Re-creating an existing channel id only updates its texts.
     */
    private static void createNotificationChannel(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(context
                    .getString(R.string.alarm_service_channel_id), context.getString(R.string
                    .alarm_service_notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(context.getString(R.string
                    .alarm_service_notification_channel_description));
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }


    /**
     * An empty stored value means the default alarm tone; otherwise the value is parsed as a URI.
     */
    private static Uri getRingtoneUri(Context context)
    {
        String alarmSoundPref = Prefs.getAlarmSound(context);
        return alarmSoundPref.equals("") ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) :
                Uri.parse(alarmSoundPref);
    }


    /**
     * The same steps as AlarmActivity.startAlarmSound: bail out if sound is off or the tone cannot
     * be opened, route to the alarm stream, play, and queue the repeat.
     */
    private void startRingtone()
    {
        if (!Prefs.isAlarmSoundEnabled(getApplicationContext())) {
            return;
        }

        this.ringtone = RingtoneManager.getRingtone(this, getAlarmUri());
        // As in AlarmActivity, a tone that can no longer be opened gives no ringtone.
        if (this.ringtone == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            this.ringtone.setAudioAttributes(audioAttributes);
        } else {
            this.ringtone.setStreamType(AudioManager.STREAM_ALARM);
        }

        this.ringing = true;
        this.ringtone.play();
        this.handler.postDelayed(this.repeatRunnable, 1000);
    }


    private static String getNotificationText(Context context)
    {
        return Prefs.isCustomBatteryPercentageEnabled(context) ?
                String.format(context.getString(R.string.alarm_service_notification_text_custom_percentage),
                        Prefs.getCustomBatteryPercentage(context)) :
                context.getString(R.string.alarm_service_notification_text);
    }


    /**
     * The same loop as in AlarmActivity: 1000 ms on and 1000 ms off, repeating from index 0 until
     * cancel.
     */
    private void startServiceVibration()
    {
        if (!Prefs.isAlarmVibrate(this.getApplicationContext())) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            this.vibrator.vibrate(new long[]{0L, 1000L, 1000L}, 0);
        }
        else
        {
            this.vibrator.vibrate(VibrationEffect.createWaveform(new long[]{1000L, 1000L}, new
                    int[]{255, 0}, 0));
        }
    }


    private void stopServiceRingtone()
    {
        this.ringing = false;

        if (ringtone != null) {
            this.ringtone.stop();
        }
    }


    /**
     * Exceptions from cancel are ignored so that onDestroy carries on to stopForeground.
     */
    final void stopServiceVibration()
    {
        if (this.vibrator != null) {
            try
            {
                this.vibrator.cancel();
            }
            catch (Exception e) {}
        }
    }


    public IBinder onBind(Intent intent)
    {
        return null;
    }


    public void onCreate()
    {
        super.onCreate();

        this.notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext(), getChannelId());
        // Id 2 keeps this notification apart from BatteryService's id 1 and the unplugged
        // notification's id 3. It must be posted promptly after startForegroundService.
        startForeground(2, buildNotification());

        this.vibrator = (Vibrator)this.getSystemService(VIBRATOR_SERVICE);

        // Sound and vibration start only after the service is already in the foreground.
        startRingtone();
        startServiceVibration();
    }


    public void onDestroy()
    {
        super.onDestroy();

        stopServiceRingtone();
        stopServiceVibration();

        stopForeground(true);
    }


    /**
     * START_STICKY lets the system restart the service. In a fresh process the static
     * isAlarmActive starts out false, so a restarted service stops itself at once.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (!BatteryService.isAlarmActive)
        {
            stopSelf();
        }
        return START_STICKY;
    }
}
