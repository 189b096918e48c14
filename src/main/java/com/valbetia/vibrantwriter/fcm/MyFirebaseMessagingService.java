/*
 * Handles each incoming Firebase Cloud Messaging message. A data payload is routed by its
 * systemcategory_id. Id 0 shifts the send time into the device's time zone unless the device is in
 * Kolkata, stores the message in the MESSAGES table, updates the launcher badge and posts a
 * notification. Id 1 refreshes category temp values when categories exist, and other ids are
 * ignored. A notification payload is shown as its own notification, and the same two local
 * broadcasts are sent at the end of every call.
 */
package com.valbetia.vibrantwriter.fcm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;

import com.valbetia.vibrantwriter.MainActivity;
import com.valbetia.vibrantwriter.R;
import com.valbetia.vibrantwriter.database.DBHelper;
import com.valbetia.vibrantwriter.database.DBUtility;
import com.valbetia.vibrantwriter.database.wordpressDBUtil.CategoryTableUtitlity;
import com.valbetia.vibrantwriter.utils.Utility;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    protected MainActivity context;

    /**
     * Writable database from the DBHelper singleton, fetched again for each stored message.
     */
    private SQLiteDatabase newDB;

    @SuppressLint("LongLogTag")
	@Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        // A data payload and a notification payload are handled independently, so one message can
        // trigger both branches.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message Data Body ");
            Map<String, String> data = remoteMessage.getData();
            // The payload must carry systemcategory_id as a decimal integer; a missing or
            // non-numeric value makes parseInt throw before any work is done.
            int SystemId = Integer.parseInt(data.get("systemcategory_id"));
            switch(SystemId) {
                case 0 :
                    String message;
                    message = data.get("message");
                    String DateTimeSent = data.get("datetime_sent");
                    Log.d(TAG,"DateTimeSent"+DateTimeSent);
                    TimeZone tz = TimeZone.getDefault();
                    Log.d(TAG,"TimeZone"+tz.getID());
                    Log.d(TAG, "message " + message);
                    // The incoming time is taken to be in the UTC+5:30 zone, so a device whose
                    // zone ID contains "Kolkata" keeps the string unchanged.
                    if(tz.getID().contains("Kolkata")){
                        Log.d(TAG,"TimeZoneisrunning");
                        //do nothing in this
                    }
                    else{ // do this in other time zone
                        try{
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US); // this is the format our received time is in
                            Date myDateTime = null;
                            try {
                                // If parsing fails, myDateTime stays null, cal.setTime throws, and
                                // the outer catch leaves DateTimeSent as it arrived.
                                myDateTime = dateFormat.parse(DateTimeSent);
                                Log.d(TAG, "1myDateTime" + myDateTime);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                Log.e(TAG,"catch"+e);
                            }
                            Calendar cal = new GregorianCalendar();
                            cal.setTime(myDateTime);
                            // Subtracting 5 h 30 min turns the sender's wall-clock time into UTC,
                            // for example 12:00:00 becomes 06:30:00.
                            cal.add(Calendar.HOUR_OF_DAY, -5);
                            cal.add(Calendar.MINUTE, -30);
                            Log.d(TAG, "2myDateTime" + cal.getTime());
                            TimeZone z = Calendar.getInstance().getTimeZone(); // this is the timezone of the user where the app is being used
                            int offset = z.getRawOffset();
                            Log.d(TAG,"offset"+offset);
                            // The offset includes DST only when the device is in daylight time at
                            // the current moment, not at the message's send time.
                            if(z.inDaylightTime(new Date())){ // if daylight saving time.
                                offset = offset + z.getDSTSavings();
                            }
                            // Both parts keep the offset's sign. For +7200000 ms this gives 2 h 0
                            // min, so 06:30 becomes 08:30. For -12600000 ms it gives -3 h and -30
                            // min.
                            int offsetHrs = offset / 1000 / 60 / 60;
                            int offsetMins = offset / 1000 / 60 % 60;
                            cal.add(Calendar.HOUR_OF_DAY, (offsetHrs));
                            cal.add(Calendar.MINUTE, (offsetMins));
                            Log.d(TAG, "4myDateTime" + cal.getTime()); // the required time string can be obtained from this date object
                            // Formatting back to the same pattern keeps stored times in one format
                            // whether or not they were shifted.
                            DateTimeSent =  dateFormat.format(cal.getTime());
                            Log.d(TAG, "ChangedDateTimeSent" + DateTimeSent);
                        } catch (Exception e) {
                            Log.d(TAG, "Catchblock" + e);
                        }
                    }
                    String MsgSystemId = data.get("msg_system_id");
                    // insert in database
                    // storing the string in Database
                    // Insert a new row into the Database
                    newDB = DBHelper.getInstance(this).getWritableDatabase();
                    try {
                        String querycomm = "INSERT INTO MESSAGES(MSG_SYSTEM_ID,DESCRIPTION,DATETIME_SENT) VALUES(?,?,?)";

                        Log.d(TAG, "querycomm" + querycomm);
                        // Values are bound as parameters, so quotes or markup in the message text
                        // are stored as they are. A failed insert is only logged, and the badge
                        // and notification below still run.
                        newDB.execSQL(querycomm, new Object[]{MsgSystemId, message, DateTimeSent});
                    } catch (Exception e) {
                        Log.d(TAG, "querycomm" + e);
                    }
                    // The badge shows the total unread count from the database, not just this
                    // message.
                    int CountTotalUnread = DBUtility.QueryDBGetNoOfUnreadMsg(getApplicationContext());

                    ShortcutBadger.applyCount(getApplicationContext(), CountTotalUnread);
                    // Html.fromHtml strips the markup so the notification shows plain text.
                    // MsgSystemId must be numeric here, or parseInt throws after the row has
                    // already been inserted.
                    Utility.sendNotification(
                            String.valueOf(Html.fromHtml(message)),
                            getApplicationContext().getResources().getString(R.string.app_name),
                            getApplicationContext(),
                            9999,
                            Integer.parseInt(MsgSystemId),
                            ""
                            );
                    Log.d(TAG, "CommmunityGCM");
                        break;
                case 1 :
                    // Locking on the static TAG constant stops two messages handled by this class
                    // from refreshing the categories at the same time.
                    synchronized (TAG) {
                        if(CategoryTableUtitlity.getNumberOfCategories(getApplicationContext()) > 0){
                            CategoryTableUtitlity.QueryCategoryTableForTempValues(getApplicationContext());
                            Log.d(TAG, "inside if count");

                        }
                        break;
                    }
                default:
                    break;
            }
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Utility.sendNotification(
                    String.valueOf(Html.fromHtml(remoteMessage.getNotification().getBody())),
                    getApplicationContext().getResources().getString(R.string.app_name),
                      getApplicationContext(),
                    9999,
                    123456,
                    ""
                    );
        }
        // Sent for every message, whatever the payload, so any registered screens can reload their
        // lists.
        Intent newCommunityMessageIntent = new Intent("newCommunityMessage");
		LocalBroadcastManager.getInstance(this).sendBroadcast(newCommunityMessageIntent);
		Intent newMessageIntent = new Intent("newMessageMainActivity");
		LocalBroadcastManager.getInstance(this).sendBroadcast(newMessageIntent);
    }



}
