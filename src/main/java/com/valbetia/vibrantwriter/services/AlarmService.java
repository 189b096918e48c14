package com.valbetia.vibrantwriter.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Calendar;

/**
 * This AlarmService service is calling alarmmanager which do a service to our device like a Clock Alarm
 * By this Alarm service we will be able run your code for specified time
 */
public class AlarmService extends Service{

    private static final String TAG = "AlarmService";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // This string equals AlarmService.class.getSimpleName(), which is what makes
        // ClearMessagesService run its alarm branch.
        String className = TAG;

        Log.d(TAG, "className = " + className);

        // Sharedpreference to store the data which is used every time
        // According to our time we send another Intent called ClearMessagesService
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // this calendar instance here is used to pass time when our alarm begins
        Calendar calendar = Calendar.getInstance();

        // get the AlarmManager system service back
        AlarmManager alarmMgr = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);

        // when we run this our service ClearMessagesService runs according to passed time
        Intent intent1 = new Intent(getApplicationContext(), ClearMessagesService.class);
        intent1.putExtra("className", className);

        // With request code 0 and FLAG_UPDATE_CURRENT, a later schedule reuses this PendingIntent
        // and refreshes its extras instead of adding a second one.
        PendingIntent alarmIntent = PendingIntent.getService(getBaseContext(), 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        // The default is true, so the alarm is registered on the very first run even without the
        // boot receiver.
        boolean alarmManagerResult = sharedPreferences.getBoolean("alarmManager", true);

        Log.d(TAG, "alarmManagerResult = " + alarmManagerResult);

        // check not null
        if (alarmMgr != null) {

            // here we run our alarmManager for 3 hours interval of time
            // if alarmManagerResult true then also run an intent called ClearMessageService
            if (alarmManagerResult ) {

                // The first fire is now, then roughly every 10,800,000 ms (3 hours). Inexact
                // repeating lets the system batch deliveries.
                alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        3 * 60 * 60 * 1000, alarmIntent);

                // The flag is cleared so that later starts do not register again until a boot sets
                // it back to true.
                sharedPreferences.edit().putBoolean("alarmManager", false).apply();
                Log.d(TAG, "alarm service called");
            }

            Log.d(TAG, "alarmservice already called");
        }
        // START_STICKY may restart the service with a null intent. The intent is not read here.
        return START_STICKY;
    }
}
