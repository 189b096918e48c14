package com.valbetia.vibrantwriter.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valbetia.vibrantwriter.services.AlarmService;

/**
 * This class receives action when Mobile boot's up
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Only the boot action schedules anything. Other actions reach only the final log.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {

            // edit sharedPreference alarmManager to true so that we can call
            // AlarmService again at time boot completed android intent
            sharedPreferences.edit().putBoolean("alarmManager", true).apply();

            // start the service that sets the alarm
            Intent alarmService = new Intent(context.getApplicationContext(), AlarmService.class);
            // The flag is set before the service starts because AlarmService registers the alarm
            // only while it is true. A reboot clears registered alarms.
            context.startService(alarmService);
            Log.d(TAG, "alarmService intent called");
        }

        Log.d(TAG, "alarm running boot time");
    }
}
