package com.velvilor.batteryalarmsignal;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the main screen that BatteryService.isPluggedIn may have changed. MainActivity listens for
 * the broadcast only while it shows.
 */
public class RefreshIntentService
        extends IntentService
{
    static final String ACTION_REFRESH = "MAIN_ACTIVITY_REFRESH";


    public RefreshIntentService()
    {
        super("RefreshIntentService");
    }


    public static void startRefresh(Context context)
    {
        context.startService(new Intent(context, RefreshIntentService.class));
    }


    protected void onHandleIntent(Intent intent)
    {
        sendBroadcast(new Intent(ACTION_REFRESH));
    }
}
