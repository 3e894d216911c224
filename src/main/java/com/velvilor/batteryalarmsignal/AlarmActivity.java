/*
 * Full-screen alarm shown when the charge target is reached. On each resume it stops AlarmService,
 * registers a dismiss receiver and a battery-changed receiver, and then either rings and vibrates
 * or closes itself, depending on BatteryService.isAlarmActive. The "ALARM_ACTIVITY_DISMISS_ALARM"
 * broadcast records the unplug time and replaces this screen with UnpluggedActivity. onPause
 * undoes everything onResume set up: it clears isShowing, drops the pending repeat, stops sound
 * and vibration, and unregisters both receivers. The static isShowing flag is read by
 * BatteryService to decide whether to post the unplugged notification instead.
 */
package com.velvilor.batteryalarmsignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ncorti.slidetoact.SlideToActView;

public class AlarmActivity extends AppCompatActivity
{
    /**
     * A new instance is created and registered in each onResume and unregistered in onPause.
     */
    BroadcastReceiver batteryReceiver;
    private DismissReceiver dismissReceiver;
    /**
     * Reset to zero on each onCreate.
     */
    int repeatCount = 0;
    Ringtone ringtone = null;
    /**
     * Set to true just before the tone plays; stopRingtone sets it back to false.
     */
    boolean ringing = false;
    Vibrator vibrator = null;
    Handler handler = new Handler();
    /**
     * Queued 1000 ms after the tone starts; onPause removes it before stopping the tone.
     */
    Runnable repeatRunnable = new AlarmActivitySoundRunnable(this);

    /**
     * Static, so other components can read it. It is true from onResume to onPause, and
     * BatteryService.dismissAlarm posts the unplugged notification only while it is false.
     */
    public static boolean isShowing = false;
    SlideToActView slideToAct;
    AdView adView;
    TextView titleText;


    /**
     * From API 16 on, finishAffinity closes every activity in this task's affinity; on older
     * versions only this activity is finished.
     */
    final void closeAlarm()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            super.finishAffinity();
        }
        else
        {
            super.finish();
        }
    }


    /**
     * The unplug time is stored before UnpluggedActivity starts, in a new cleared task, and then
     * this screen finishes.
     */
    private void launchUnplugged()
    {
        Prefs.setUnplugTime(this.getApplicationContext(), System.currentTimeMillis());
        Intent intent = new Intent(this, UnpluggedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        this.finish();
    }


    /**
     * The listener is attached before any load, and an ad request is made only when
     * AdConsentHelper.canLoadAds allows it.
     */
    private void setupAds()
    {
        Prefs.initAdsOnce(this);
        this.adView = findViewById(R.id.adView);
        this.adView.setAdListener(new AlarmActivityAdListener(this));
        if (AdConsentHelper.canLoadAds(this))
        {
            Prefs.initAdsOnce(this);
            this.adView.loadAd(AdConsentHelper.buildAdRequest(this));
        }
    }


    private void startAlarmSound()
    {
        // When sound is disabled, ringtone stays null and ringing stays false, so stopRingtone has
        // nothing to stop.
        if (!Prefs.isAlarmSoundEnabled(getApplicationContext())) {
            return;
        }

        String alarmSoundPref = Prefs.getAlarmSound(getApplicationContext());

        // An empty stored value selects the system default alarm tone; any other value is parsed
        // as the tone's URI.
        Uri alarmUri = alarmSoundPref.equals("") ?
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) :
                Uri.parse(alarmSoundPref);

        this.ringtone = RingtoneManager.getRingtone(this, alarmUri);
        // A stored tone whose file can no longer be opened gives no ringtone, so nothing plays.
        if (this.ringtone == null) {
            return;
        }

        // On API 21 and later, USAGE_ALARM routes the tone to alarm volume; older versions set
        // STREAM_ALARM for the same effect.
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


    private void registerDismissReceiver()
    {
        IntentFilter filter = new IntentFilter("ALARM_ACTIVITY_DISMISS_ALARM");
        this.dismissReceiver = new DismissReceiver();
        registerReceiver(this.dismissReceiver, filter);
    }


    /**
     * Before API 26 the pattern is 0 ms delay, 1000 ms on, 1000 ms off, with repeat index 0
     * looping it. Later versions use a waveform of 1000 ms at amplitude 255 and 1000 ms at 0,
     * looping from index 0. Both run until cancel.
     */
    private void startVibration()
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


    private void stopRingtone()
    {
        this.ringing = false;

        if (this.ringtone != null) {
            this.ringtone.stop();
        }
    }


    /**
     * Exceptions from cancel are swallowed so that onPause still reaches unregisterReceivers.
     */
    final void stopVibration()
    {
        if (this.vibrator != null) {
            try
            {
                this.vibrator.cancel();
            }
            catch (Exception e)
            {
            }
        }
    }


    /**
     * Both receivers must already be registered; onResume registers them on both of its branches.
     */
    private void unregisterReceivers()
    {
        unregisterReceiver(this.batteryReceiver);
        unregisterReceiver(this.dismissReceiver);
    }


    /**
     * Empty override: the back key does not leave the alarm screen.
     */
    public void onBackPressed() {}


    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        // These flags turn the screen on, keep it on, and show the activity over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.repeatCount = 0;
        this.titleText = findViewById(R.id.textTitle);

        // In custom mode the title is formatted with the stored target percentage.
        if (Prefs.isCustomBatteryPercentageEnabled(getApplicationContext())) {
            titleText.setText(String.format(getString(R.string.text_alarm_activity_custom_percentage_title),
                    Prefs.getCustomBatteryPercentage(getApplicationContext()
            )));
        } else {
            titleText.setText(R.string.text_alarm_activity_title);
        }

        setupAds();

        this.slideToAct = findViewById(R.id.slideDismiss);
        this.slideToAct.setOnSlideCompleteListener(new AlarmActivitySlideListener(this));
        // Fetched here because startVibration, called from onResume, dereferences it without a
        // null check.
        this.vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
    }


    protected void onPause()
    {
        super.onPause();
        isShowing = false;
        this.handler.removeCallbacks(this.repeatRunnable);
        stopRingtone();
        stopVibration();
        unregisterReceivers();
        if (this.adView != null) {
            this.adView.pause();
        }
    }


    protected void onResume()
    {
        super.onResume();

        // Stops the service first, so that only this screen plays the tone and vibrates.
        AlarmService.stop(this);

        isShowing = true;
        registerDismissReceiver();

        if ((this.adView != null) && (AdConsentHelper.canLoadAds(this)))
        {
            Prefs.initAdsOnce(this);
            this.adView.resume();
        }

        // If the alarm was cleared while this screen was away, it closes instead of ringing. The
        // battery receiver below is still registered, which keeps onPause's unregister calls
        // balanced.
        if (!BatteryService.isAlarmActive)
        {
            closeAlarm();
        }
        else
        {
            startAlarmSound();
            startVibration();
        }
        this.batteryReceiver = new AlarmActivityBatteryReceiver(this);

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(this.batteryReceiver, ifilter);
    }


    /**
     * Triggered by the broadcast that BatteryService.dismissAlarm sends when the device is
     * unplugged after reaching the target.
     */
    public class DismissReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("ALARM_ACTIVITY_DISMISS_ALARM"))
            {
                launchUnplugged();
            }
        }
    }
}
