/*
 * Ties one stored flag, the alarm switch, to BatteryService and shows the charger state. onCreate
 * loads the switch from Prefs, starts the service when the flag is on, then shows either the
 * consent dialog or the rate dialog. A switch change stores the flag and sends the service a start
 * command, with a first-time notice when turned on. Between onResume and onPause a receiver for
 * RefreshIntentService's broadcast re-reads BatteryService.isPluggedIn into the charger text;
 * dialog buttons go to listener classes that hold this activity.
 */
package com.velvilor.batteryalarmsignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

/**
 * The launcher screen: turns the charge alarm on and off and shows whether the charger is
 * connected.
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * Read by BatteryService.startAlarmOrService, which starts the alarm screen directly while this
     * screen shows. It is true only between onResume and onPause.
     */
    public static boolean isShowing = false;
    /**
     * Created anew in every onResume and unregistered in every onPause; the two calls must stay
     * paired, since unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private RefreshReceiver refreshReceiver;
    /**
     * Package-private; MainActivityTest drives this switch and reads chargerText directly.
     */
    Switch alarmSwitch;
    TextView chargerText;


    final void openPlayStore()
    {
        UnpluggedActivity.openPlayStore(this);
    }


    final void refreshChargerState()
    {
        // Reads the static flag at call time, so the text is only as fresh as the last battery
        // check BatteryService made.
        this.chargerText.setText(BatteryService.isPluggedIn ? R.string.text_charger_connected :
                R.string.text_charger_disconnected);
    }


    private void setAlarmActive(boolean active)
    {
        // The flag is stored before the start command so the service reads the new value.
        Prefs.setAlarmActive(getApplicationContext(), active);
        // With the stored flag off, the service stops itself on this start command.
        BatteryService.startBatteryService(this);

        // Shown until the flag is set; the tests show both OK and cancelling this dialog setting
        // it.
        if (active && !Prefs.isAlarmEnabledDialogShown(getApplicationContext()))
        {
            buildDialog(R.string.dialog_alarm_enabled_title, R.string.dialog_alarm_enabled_message)
                    .setPositiveButton(R.string.dialog_alarm_enabled_ok, new MainDialogOkListener(this))
                    .setOnCancelListener(new MainDialogCancelListener(this))
                    .show();
        }
    }


    private AlertDialog.Builder buildDialog(int titleId, int messageId)
    {
        return new AlertDialog.Builder(this).setTitle(titleId).setMessage(messageId);
    }


    private void showConsentDialog()
    {
        // Not cancellable, so the user must pick one of the two answers, each of which records a
        // choice and ends needsConsentPrompt.
        buildDialog(R.string.dialog_consent_title, R.string.dialog_consent_message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_consent_personalized, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AdConsentHelper.setPersonalizedConsent(getApplicationContext());
                    }
                })
                .setNegativeButton(R.string.dialog_consent_non_personalized, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AdConsentHelper.setNonPersonalizedConsent(getApplicationContext());
                    }
                })
                .show();
    }


    private void showRateDialog()
    {
        // MainActivityTest, starting from a completion count of 4, expects positive and negative
        // to set the count to Integer.MAX_VALUE, neutral to leave it at 4 and cancel to reset it
        // to 0.
        buildDialog(R.string.dialog_rate_title, R.string.dialog_rate_message)
                .setPositiveButton(R.string.dialog_rate_positive, new MainPositiveListener(this))
                .setNegativeButton(R.string.dialog_rate_negative, new MainNegativeListener(this))
                .setNeutralButton(R.string.dialog_rate_neutral, new MainNoOpListener(this))
                .setOnCancelListener(new MainCancelListener(this))
                .show();
    }


    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.chargerText = findViewById(R.id.textCharger);
        this.alarmSwitch = findViewById(R.id.switchAlarm);
        // Set before the listener is attached, so loading the stored state does not call
        // setAlarmActive.
        this.alarmSwitch.setChecked(Prefs.isAlarmActive(getApplicationContext()));
        this.alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                setAlarmActive(isChecked);
            }
        });
        findViewById(R.id.buttonSettings).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });

        // Brings the service up whenever the stored flag is on, even if the switch is never
        // touched.
        if (Prefs.isAlarmActive(getApplicationContext()))
        {
            BatteryService.startBatteryService(this);
        }

        // The consent question comes first; the rate dialog waits for a later start.
        if (AdConsentHelper.needsConsentPrompt(this))
        {
            showConsentDialog();
        }
        else if (Prefs.shouldShowRatePrompt(getApplicationContext()))
        {
            showRateDialog();
        }
    }


    protected void onPause()
    {
        super.onPause();
        isShowing = false;
        unregisterReceiver(this.refreshReceiver);
    }


    protected void onResume()
    {
        super.onResume();
        isShowing = true;
        this.refreshReceiver = new RefreshReceiver();
        registerReceiver(this.refreshReceiver, new IntentFilter(RefreshIntentService.ACTION_REFRESH));
        // Broadcasts sent while paused were missed, so the state is read once on return.
        refreshChargerState();
    }


    /**
     * An inner (non-static) class so onReceive can call the enclosing activity's
     * refreshChargerState.
     */
    public class RefreshReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Sent by RefreshIntentService after each battery broadcast that BatteryService checks.
            refreshChargerState();
        }
    }
}
