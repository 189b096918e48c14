/*
 * Static helpers for the app's screens and push-message handling. They check and save files in
 * app-private storage, test connectivity, build grouped push notifications from the
 * NOTIFICATION_STATUS table, download images through Fresco into cached PNGs, keep a device
 * identifier in default shared preferences, and format relative "time ago" labels. callFresco,
 * saveFile and deleteImageUrl share one naming rule: "img" plus the URL with every '/' replaced by
 * 'a'. sendNotification first records the incoming message through DBUtility, then reads the table
 * back to choose between a single-category and a mixed notification. The only shared state is the
 * static database handle newDB, which each sendNotification call reassigns.
 */
package com.valbetia.vibrantwriter.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valbetia.vibrantwriter.DetailActivity;
import com.valbetia.vibrantwriter.MainActivity;
import com.valbetia.vibrantwriter.R;
import com.valbetia.vibrantwriter.database.DBHelper;
import com.valbetia.vibrantwriter.database.DBUtility;
import com.valbetia.vibrantwriter.pushmessages.MessageList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Every shown member is static and takes any Context it needs as a parameter.
 */
public class Utility extends Activity {
    private final static String TAG = "Utility";
    /**
     * Writable database handle from the DBHelper singleton; sendNotification reassigns it at the
     * start of each call and runs all its queries through it.
     */
    private static SQLiteDatabase newDB;


    /**
     * Resolves fname inside the app's private files directory through getFileStreamPath, so fname
     * must be a bare name with no path separator; the image names built below meet this because
     * every '/' is replaced.
     */
    public static boolean isfileExist(Context c, String fname) {
        File file = c.getFileStreamPath(fname);
        Log.d(TAG, "file = " + file);

        Log.d(TAG, "isfileExist = " + fname + " file" + file.exists());
        return file.exists();

    }

    public static void NonetworkToastMessage(Context c) {
        Toast.makeText(c, "Connect to internet and try again", Toast.LENGTH_LONG).show();
    }



    /**
     * Reports only whether an active network exists, not whether it reaches the internet; a null
     * context returns false instead of throwing.
     */
    public static boolean isConnectingToInternet(Context _context) {
        NetworkInfo ni = null;
        if (_context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

            ni = connectivity.getActiveNetworkInfo();

        }
        return ni != null;
    }

    /**
     * Wi-Fi always counts as fast, a mobile connection depends on its radio subtype, and any other
     * network type or no active network returns false.
     */
    public static boolean isFastInternet(Context v) {
        boolean iFastInternet = false;

        ConnectivityManager cm = (ConnectivityManager)
                v.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            Log.d("Network Type", "" + netInfo.getType());
            Log.d("Network Sub Type", "" + netInfo.getSubtype());
            if ((netInfo.getType() == ConnectivityManager.TYPE_WIFI))
                iFastInternet = true;
            else if ((netInfo.getType() == ConnectivityManager.TYPE_MOBILE))
                switch (netInfo.getSubtype()) {
                    // 2G-class subtypes (1xRTT, CDMA, EDGE, GPRS, iDEN) count as slow, 3G-class
                    // and LTE subtypes as fast, and any subtype not listed falls to the default
                    // and counts as slow.
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        iFastInternet = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        iFastInternet = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        iFastInternet = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        iFastInternet = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        iFastInternet = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        iFastInternet = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        iFastInternet = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        iFastInternet = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        iFastInternet = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        iFastInternet = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        iFastInternet = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        iFastInternet = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        iFastInternet = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        iFastInternet = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        iFastInternet = true;
                        break;
                    default:
                        iFastInternet = false;
                }
        }
        return iFastInternet;
    }

    /**
     * CategoryID selects both the preference pair and the tap target: 99 for blog messages and
     * 9999 for community messages. Any other value keeps the notification on with sound off.
     * MsgSysId identifies the message for DetailActivity and, together with CategoryID, forms the
     * PendingIntent request code.
     */
    public static void sendNotification(String message, String title, Context context, int CategoryID, int MsgSysId, String blogCatUrl) {
        // ____________________ Prepare Push Notification

        Intent intent = null;
        String notification_message;
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        NotificationCompat.InboxStyle CategoryinboxStyle = new NotificationCompat.InboxStyle();
        Cursor notification_message_cursor;
        boolean soundpreference = false;
        DBHelper dbHelper = DBHelper.getInstance(context);
        newDB = dbHelper.getWritableDatabase();
        int CountTotalnotif =0;

        Bitmap bitmapnotif = null;

        Log.d(TAG, "blogCatId="+blogCatUrl);
        SharedPreferences appSettings = PreferenceManager.getDefaultSharedPreferences(context); //preferences


        boolean blogMsgNotificationSound=false,msgNotificationSound=false;
        boolean blogMsgNotification=true,msgNotification=true;
        // Stays true unless the preference for category 99 or 9999 turns it off.
        boolean sendNotification=true;

        // The defaults passed here are the initial values of msgNotificationSound (false) and
        // msgNotification (true). These lines must stay above the reassignments further down, or
        // the blog defaults change.
        blogMsgNotificationSound = appSettings.getBoolean("blogMsgNotificationSound",msgNotificationSound);
        blogMsgNotification = appSettings.getBoolean("blogMsgNotification", msgNotification);
        // Blog messages follow their own on/off and sound preferences.
        if (CategoryID==99){
            sendNotification= blogMsgNotification;
            soundpreference=blogMsgNotificationSound;
        }

        msgNotificationSound = appSettings.getBoolean("msgNotificationSound", false);
        msgNotification = appSettings.getBoolean("msgNotification", true);
        // Community messages follow the msgNotification pair, read fresh from preferences just
        // above.
        if (CategoryID==9999){
            sendNotification= msgNotification;
            soundpreference=msgNotificationSound;

        }

        // When notifications are off for the category, the whole rest of the method is skipped,
        // including the database write, so the message is neither recorded nor shown.
        if(sendNotification) {



            // Runs before the queries below, so whatever it writes to NOTIFICATION_STATUS is
            // already counted in them; the text passed in has the form "title : message".
            DBUtility.UpdateNotification_status(CategoryID, MsgSysId, context, message, title + " : " + message);




        // The number of distinct categories in the table picks the layout: one category gives a
        // category-specific notification, more than one gives a combined inbox, and with no rows
        // neither branch sets a title, style or intent.
        Cursor id_count = newDB.rawQuery("SELECT DISTINCT CAT_ID FROM NOTIFICATION_STATUS",null);
        int totalnoofids =0;
        if(id_count!=null) {
            totalnoofids = id_count.getCount();
        }
            Log.d(TAG,"count_notif_if"+totalnoofids);
        if(totalnoofids == 1)
        {
            int i=0;
            id_count.moveToFirst();
            int catId = id_count.getInt(id_count.getColumnIndex("CAT_ID"));
            id_count.close();

            // Newest first, so the inbox lines begin with the most recent message of the only
            // category present.
            String QueryMessage_Notifcations = "SELECT NOTIFICATION_TEXT FROM NOTIFICATION_STATUS WHERE CAT_ID = " + catId
                    + " ORDER BY DATETIME_RECVD DESC ";

            notification_message_cursor = newDB.rawQuery(QueryMessage_Notifcations, null);
            // Counts every stored row for the category, although at most seven are shown as lines.
            CountTotalnotif= notification_message_cursor.getCount();


            if (notification_message_cursor.moveToFirst()) {
            do{

                notification_message = notification_message_cursor.getString(notification_message_cursor.getColumnIndex("NOTIFICATION_TEXT"));
                Log.d(TAG,"count_notif_count"+CountTotalnotif);

                   Log.d(TAG,"count_notif_title"+title);
                    CategoryinboxStyle.addLine(notification_message);

                i++;
            }
                while((i<7) && notification_message_cursor.moveToNext());

        }
            notification_message_cursor.close();
            String messagetitle = title;
            String summarytext = CountTotalnotif+" new messages";
            CategoryinboxStyle.setBigContentTitle(messagetitle);
            CategoryinboxStyle.setSummaryText(summarytext);
            bitmapnotif = BitmapFactory.decodeResource(context.getResources(), R.drawable.vibrantwriterlogo);

            bitmapnotif = ImageHelper.getRoundedCornerBitmap(bitmapnotif, 100);

                // Community messages open MessageList, flagged as coming from a notification.
                if (CategoryID == 9999) {
                    Log.d(TAG, "community");

                    intent = new Intent(context, MessageList.class);
                    intent.putExtra("FromClass", "Notification");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (CategoryID == 99) {

                // A single blog message opens DetailActivity for that message, identified by msgId
                // and the category URL; several blog messages open MainActivity instead.
                if (CountTotalnotif==1) {
                    intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("Class", "Notification");
                    intent.putExtra("catUrl", blogCatUrl);
                    intent.putExtra("msgId", MsgSysId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                } else {
                    Log.d(TAG, "blog");
                    intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }

        }
        else if(totalnoofids > 1) {
            // Mixed categories: all stored messages feed one inbox regardless of category, and a
            // tap always opens MainActivity.
            id_count.close();
            notification_message_cursor = newDB.rawQuery("SELECT NOTIFICATION_TEXT FROM NOTIFICATION_STATUS"
                    + " ORDER BY DATETIME_RECVD DESC", null);
            CountTotalnotif= notification_message_cursor.getCount();
            int i = 0;
            if (notification_message_cursor.moveToFirst()) {
                        do {
                            Log.d(TAG,"countcomm"+CountTotalnotif);

                    notification_message = notification_message_cursor.getString(notification_message_cursor.getColumnIndex("NOTIFICATION_TEXT"));

                                inboxStyle.addLine(notification_message);

                    i++;
                }
                while ((i < 7) && notification_message_cursor.moveToNext());

            }
            notification_message_cursor.close();
            String summarytext = CountTotalnotif+" messages";
            inboxStyle.setBigContentTitle(title);
            inboxStyle.setSummaryText(summarytext);
            bitmapnotif = BitmapFactory.decodeResource(context.getResources(), R.drawable.vibrantwriterlogo);

            bitmapnotif = ImageHelper.getRoundedCornerBitmap(bitmapnotif, 100);

                intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // The request code keeps PendingIntents for different messages apart; for example, message
        // 5 in category 99 gives 5*1000+99 = 5099. FLAG_ONE_SHOT lets the intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, MsgSysId*1000+CategoryID, intent, PendingIntent.FLAG_ONE_SHOT);

        try {
            NotificationCompat.Builder notificationBuilder;
            // The two builder paths differ only in alerting: with sound on, the default
            // notification ringtone plays; otherwise an empty sound URI and an all-zero vibration
            // pattern are set.
            if (soundpreference){

                notificationBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.vibrantwriter_top_notification_logo)
                        .setLargeIcon(bitmapnotif)
                        .setContentText(message).setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent);

                if (totalnoofids == 1) {
                    notificationBuilder.setContentTitle(title);

                    // A single message shows its full text in a BigTextStyle; several show the
                    // category inbox, and the collapsed text is replaced by the count.
                    if (CountTotalnotif==1) {
                        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                    }
                    else{
                        notificationBuilder.setStyle(CategoryinboxStyle);
                        notificationBuilder.setContentText(CountTotalnotif + " new messages");
                    }
                }
                else if(totalnoofids > 1){


                    notificationBuilder.setContentTitle(title);
                    notificationBuilder.setContentText(CountTotalnotif + " messages");
                    notificationBuilder.setStyle(inboxStyle);
                }


            } else{
                notificationBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.vibrantwriter_top_notification_logo)
                        .setLargeIcon(bitmapnotif)
                        .setContentText(message).setAutoCancel(true)
                        .setSound(Uri.EMPTY)
                        .setVibrate(new long[]{0, 0, 0, 0})
                        .setContentIntent(pendingIntent);
                if (totalnoofids == 1) {
                    notificationBuilder.setContentTitle(title);
                    if (CountTotalnotif==1) {
                        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                    }
                    else{
                        notificationBuilder.setStyle(CategoryinboxStyle);
                        notificationBuilder.setContentText(CountTotalnotif + " new messages");
                    }
                }
                else if(totalnoofids > 1){
                    notificationBuilder.setContentTitle(title);
                    notificationBuilder.setContentText(CountTotalnotif + " messages");
                    notificationBuilder.setStyle(inboxStyle);
                }
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed ID 111 makes each call replace the previously posted notification instead
            // of adding another.
            notificationManager.notify(111, notificationBuilder.build());

            Log.d(TAG, " successfully built the notification on top ");
        } catch (Exception e){
            Log.e(TAG, " error in building notification " + e);
        }
    }
    }


    /**
     * Decodes imageUri through Fresco's pipeline at high priority and hands the bitmap to saveFile
     * under a name derived from url. Because of CallerThreadExecutor, the callback runs on
     * whichever thread delivers the result, so the file write may happen off the main thread.
     */
    public static void callFresco(Uri imageUri, final Context context, final String url){
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(imageUri)
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();

        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, context);

        // The subscriber closes the data source once the fetch has finished or failed.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {


                // A successful fetch with no bitmap writes no file.
                if (bitmap == null) {
                    Log.d("inside fresco", "Bitmap data source returned success, but bitmap null.");

                    return;
                }else {
                    // Naming rule shared with deleteImageUrl; for example, url "a/b.png" becomes
                    // "aab.png" and is saved as "imgaab.png".
                    String xm=url.replace('/','a');
                    Utility.saveFile(context,bitmap,"img"+xm);

                }

            }

            @Override
            public void onFailureImpl(DataSource dataSource) {

                // No cleanup required here
            }
        }, CallerThreadExecutor.getInstance());

    }
    /**
     * Writes b as PNG, where the quality value has no effect because PNG is lossless. It returns
     * true both when it writes the file and when it skips it, and false only when opening, writing
     * or closing throws IOException.
     */
    public static boolean saveFile(Context context, Bitmap b, String picName){
        boolean saved = false;
    FileOutputStream fos;
        try {
            Log.d("inside_fresco", "saving_File"+picName);
            // An existing file is never overwritten, so a changed image at the same URL keeps its
            // first saved copy.
            if(!(isfileExist(context,picName))) {
        fos = context.openFileOutput(picName, Context.MODE_PRIVATE);
        b.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.close();
            }
        saved = true;
        } catch (IOException e) {
    e.printStackTrace();
            Log.e("inside_fresco", "saving_File"+e);
        }
        return saved;
    }

    /**
     * Derives the same "img" name as callFresco and deletes that file from the files directory; a
     * null url or a missing file does nothing.
     */
    public static void deleteImageUrl(Context c, String url){
if(url!=null){
    String xm=url.replace('/','a');
    String ImgName= "img"+xm;
   if(isfileExist(c,ImgName)) {
       try {
           // Same location that getFileStreamPath resolved for the existence check just above.
           File ImgFile = new File(c.getFilesDir().getAbsolutePath() + "/" + ImgName);
           if (ImgFile.exists())
           Log.d(TAG, "File_path " + ImgFile.getAbsolutePath());
           Log.d(TAG, "File_Location " + c.getFilesDir().getAbsolutePath());
           Log.d(TAG, "File_Location1 " + c.getPackageCodePath());
           Log.d("File_size", ""+ImgFile.length());
               ImgFile.delete();
       } catch (Exception e) {
           Log.e(TAG,"Exception "+e);
       }
       Log.d(TAG,"fetching from storage fileExist");
   }
}
    }

    /**
     * Returns the ID cached under "macId" in default preferences. If none is cached, it reads the
     * Wi-Fi MAC address or builds a fallback, then stores the result; storing null leaves the key
     * absent, so the lookup repeats on the next call.
     */
    public static String getMacId(Context c){
        String MacId=null;
        SharedPreferences appSettings = PreferenceManager.getDefaultSharedPreferences(c);
        MacId=appSettings.getString("macId",null);

if (MacId == null) {
WifiManager wifiMan = (WifiManager) c.getSystemService(
        Context.WIFI_SERVICE);
WifiInfo wifiInfo = wifiMan.getConnectionInfo();
MacId = wifiInfo.getMacAddress();
// Fall back to registration data when no real MAC address is available
if (MacId == null || MacId.trim().equals("02:00:00:00:00:00")) {
    Cursor getRegistrationValues = DBUtility.QueryDBGetRegistrationValues(c);
    if(getRegistrationValues.getCount()>0){
        getRegistrationValues.moveToFirst();
        String fullName = getRegistrationValues.getString(getRegistrationValues.getColumnIndex("FULL_NAME"));
        String tokenKey = DBUtility.QueryDBGetTokenValue(c);
        // The fallback ID is FULL_NAME-column text joined to the token. When there is no
        // registration row, the null or placeholder MAC is what gets stored.
        MacId = fullName.trim() + tokenKey.trim();
    }
    getRegistrationValues.close();
}
        appSettings.edit().putString("macId", MacId).apply();
}
        return MacId;
}


    /**
     * Adds i spaces on each side of catName; for example, "News" with i = 2 gives "  News  ", and
     * i of zero or less returns it unchanged.
     */
    public static String setSpace(String catName, int i) {
        for(int x=0;x<i;x++){
            catName=" "+catName+" ";
        }
        return catName;
    }

    /**
     * Labels d relative to the current time. A null date reads "Today", and a date at least a
     * minute in the future is shown as dd/MM/yy; a date less than a minute ahead truncates to zero
     * minutes and reads "1 minute ago".
     */
    public static String setDateString(Date d) {
        String dateString = "Today";
        if (d==null){
            dateString="Today";
        }else {


            Date today = new Date();
            Log.d("today = ", " "+today);

            Calendar startCalendar = new GregorianCalendar();
            startCalendar.setTime(d);
            Calendar endCalendar = new GregorianCalendar();
            endCalendar.setTime(today);

            // Months count calendar months, less one when the day of the month is not reached yet,
            // and years are whole twelves of them; the smaller units below come from elapsed
            // milliseconds. For example, Jan 31 to Mar 1 gives diffMonths 1 and diffYears 0, and
            // the result comes from weeks.
            long diffYears = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
            long diffMonths = diffYears * 12 + endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);
            if (endCalendar.get(Calendar.DAY_OF_MONTH) < startCalendar.get(Calendar.DAY_OF_MONTH)) diffMonths--;
            diffYears = diffMonths / 12;

            // Elapsed time is truncated at each step: 200 minutes gives diffHours 3 and diffDays
            // 0.
            long diffMillis = today.getTime() - d.getTime();



            Log.d("diffMillis = ", " "+diffMillis);
            long diffMinutes = diffMillis / (60 * 1000);
            long diffHours = diffMinutes / 60;
            long diffDays = diffHours / 24;
            long diffWeeks = diffDays / 7;



            // Natural Time
            if (diffMinutes < 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy",Locale.ENGLISH);
                dateString = sdf.format(d);
            } else if (diffYears > 1) {
                dateString = diffYears + " years ago";
            } else if (diffYears == 1 && diffMonths >= 12) {
                dateString = "1 year ago";
            } else if (diffMonths > 1) {
                dateString = diffMonths + " months ago";
            } else if (diffMonths == 1 && diffWeeks != 1 && diffDays > 30) {
                dateString = "1 month ago";
            } else if (diffWeeks > 1) {
                dateString = diffWeeks + " weeks ago";
            } else if (diffWeeks == 1 && diffDays >= 7) {
                dateString = "1 week ago";
            } else if (diffDays > 1) {
                dateString = diffDays + " days ago";
            } else if (diffDays == 1 && diffHours >= 24) {
                dateString = "1 day ago";
            } else if (diffHours > 1) {
                dateString = diffHours + " hours ago";
            } else if (diffHours == 1 && diffMinutes >= 60) {
                dateString = "1 hour ago";
            } else if (diffMinutes > 1) {
                dateString = diffMinutes + " mins ago";
            } else if (diffMinutes <= 1) {
                dateString = "1 minute ago";
            }
        }


        return dateString;
    }
}
