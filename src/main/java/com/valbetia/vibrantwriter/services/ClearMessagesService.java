package com.valbetia.vibrantwriter.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valbetia.vibrantwriter.database.DBHelper;
import com.valbetia.vibrantwriter.database.DBUtility;
import com.valbetia.vibrantwriter.database.wordpressDBUtil.CategoryTableUtitlity;
import com.valbetia.vibrantwriter.utils.ServerUtilities;
import com.valbetia.vibrantwriter.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a service which is called by AlarmService after certain intervals
 */
public class ClearMessagesService extends IntentService {

    private static final String TAG = "ClearMessagesService";

    public ClearMessagesService() {
        // TAG names the worker thread that IntentService runs onHandleIntent on.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The extra must be present, because equals is called on it below.
        String className = intent.getStringExtra("className");
        Log.d(TAG, "className = " + className);

        // open database to write permission
        SQLiteDatabase newDB = DBHelper.getInstance(getApplicationContext()).getWritableDatabase();

        // preferences to store the date which is the criteria to check
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // check whether the database has been created
        boolean databaseCreationResult = sharedPreferences.getBoolean("databaseCreated", false);

        // check whether User if Registered or not
        boolean registrationResult = sharedPreferences.getBoolean("registrationComplete", false);

        // calendar to get time and date
        Calendar cal = Calendar.getInstance();
        // get year, month and date if what formation we getting
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

            // The MainActivity path clears NOTIFICATION_STATUS once the database exists.
            if (className.equals("MainActivity")) {

                if (databaseCreationResult) {
                    try {
                        newDB.execSQL("delete from NOTIFICATION_STATUS");
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }
                if (registrationResult) {
                    try {

                        // The counter is set to 1 before fetching, so the fetch runs only while it
                        // reads 0. It is not retried if the fetch throws.
                        int appOpenCounter = sharedPreferences.getInt("appOpenCounter", 0);
                        Log.d(TAG, "appOpenCounter " + appOpenCounter);
                            if (appOpenCounter == 0) {
                                sharedPreferences.edit().putInt("appOpenCounter", 1).apply();
                                // A string literal is interned, so both fetch paths here lock the
                                // same object. Any other code locking on this literal shares that
                                // lock too.
                                synchronized (TAG) {
                                    if (CategoryTableUtitlity.getNumberOfCategories(getApplicationContext()) > 0) {
                                        CategoryTableUtitlity.QueryCategoryTableForUrlPostFetch(getApplicationContext());
                                    }
                                }
                            }
                        }catch (Exception e){
                            Log.e(TAG,"Exception "+e);
                        }


                    }

            }

        // if class name is AlarmService then only check for current date at the background
        if (className.equals(AlarmService.class.getSimpleName())) {

            // if user is registered then check for current date
            if (registrationResult) {

                // get current Date here in form of year,month,date
                Date currentDate = cal.getTime();
                String currentDateTime = dateFormat.format(currentDate);

                // after calling this below function at time we will get previousDate
                String oldDateTime = sharedPreferences.getString("dateCheckForAlarm", null);

                Log.d(TAG, "oldDateTime = " + oldDateTime + " currentDateTime = " + currentDateTime);

                // The first run only stores the date. A later run on a new day stores it again and
                // fetches when online; further runs that day fetch nothing.
                if (oldDateTime != null && !oldDateTime.equals(currentDateTime)) {

                        // now store current date
                        sharedPreferences.edit().putString("dateCheckForAlarm", currentDateTime).apply();
                        if (Utility.isConnectingToInternet(getApplicationContext())) {
                            synchronized (TAG) {
                                if (CategoryTableUtitlity.getNumberOfCategories(getApplicationContext()) > 0) {
                                    CategoryTableUtitlity.QueryCategoryTableForUrlPostFetch(getApplicationContext());
                                }
                            }
                        }

                } else {

                    Log.d(TAG, "inside else alarm");

                    sharedPreferences.edit().putString("dateCheckForAlarm", currentDateTime).apply();
                }

                // find the App version and the OS version
                PackageInfo pInfo = null;
                try {
                    // If the lookup fails, appVersion stays null and is sent as null.
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String appVersion = null;
                if (pInfo != null)
                    appVersion = pInfo.versionName;

                /** Get the API level of the device **/
                int androidAPILevel = Build.VERSION.SDK_INT;

                /**
                 * Get the android version string (for example: 4.0.3)
                 */
                String androidVersion = Build.VERSION.RELEASE;

                // The format is "Android : <release> [API - <level>]".
                String OSVersion = "Android : " + androidVersion + " [API - " +
                        androidAPILevel + "]";

                Log.d(TAG, "OSVersion = " + OSVersion + " appVersion = " + appVersion);

                ServerUtilities.appPingToServer(getApplicationContext(), Utility.getMacId(getApplicationContext()), appVersion, OSVersion);

                // Every report entry carries this same category id.
                int categoryID = 9999;
                Cursor getMsgSysId = DBUtility.QueryDBGetMsgSysId(getApplicationContext());


                JSONArray dataJsonArray = new JSONArray();
                JSONObject readReportJsonArrayObject = new JSONObject();

                // The loop steps count() times from the first row, so an empty cursor sends
                // nothing.
                getMsgSysId.moveToFirst();
                try {
                    String messageSystemIds = "";

                    for (int i = 0; i < getMsgSysId.getCount(); i++) {
                        int msgSysId = getMsgSysId.getInt(getMsgSysId.getColumnIndex("MSG_SYSTEM_ID"));

                        // messageSystemIds starts as this same literal, and any concatenation
                        // yields a new object. That makes the comparison true only after the first
                        // id.
                        if (messageSystemIds != "") {
                            messageSystemIds = messageSystemIds + ", ";
                        }

                        // Every id joins the list, zeros included. Ids 5, 0, 7 give "5, 0, 7", but
                        // only 5 and 7 go into the JSON.
                        messageSystemIds = messageSystemIds + msgSysId ;
                        if(msgSysId !=0) {
                            JSONObject obj = new JSONObject();
                            obj.put("Msg_system_Id", msgSysId);
                            obj.put("Category_Id", categoryID);
                            obj.put("MAC_ID", Utility.getMacId(getApplicationContext()));

                            dataJsonArray.put(obj);
                        }
                        getMsgSysId.moveToNext();
                    }

                    // With no nonzero ids the object stays empty, so nothing is sent and no flags
                    // change.
                    if (dataJsonArray.length() > 0) {
                        readReportJsonArrayObject.put("read_report", dataJsonArray);
                    }

                    Log.d(TAG, "read_report = " + readReportJsonArrayObject.toString());
                    boolean jsonReadResult = false;

                    if (readReportJsonArrayObject.length() > 0 ) {
                        jsonReadResult = ServerUtilities.sendJSONReadReport(getApplicationContext(), readReportJsonArrayObject);
                    }

                    // Server read flags are updated only after the report send returns true.
                    if (jsonReadResult) {
                        DBUtility.UpdateServerReadFlag(getApplicationContext(), messageSystemIds);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getMsgSysId.close();
            }

        }
    }

}
