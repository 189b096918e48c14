/*
 * Sets up and manages the app's SQLite database through one shared helper. getInstance lazily
 * builds a single instance on the application context. When the database file is first opened, the
 * framework calls onCreate, which runs createDatabase: it creates the posts, category,
 * registration, message and notification tables in that order, seeds the default category rows and
 * a welcome message, then sets a "databaseCreated" flag in the default shared preferences.
 * onUpgrade logs both versions and hands off to UpdateDb, which switches on the old version. Each
 * table builder catches and logs its own exceptions, so a failing builder does not stop the later
 * ones from running.
 */
package com.valbetia.vibrantwriter.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valbetia.vibrantwriter.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";
    /**
     * Database file name given to SQLiteOpenHelper; changing it makes the framework open a
     * different file, so rows stored under the old name would not be found.
     */
    private static String Dbname = "TheVibrantWriter";
    /**
     * Raising this above the version stored in the file makes the framework call onUpgrade,
     * passing the stored value as oldVersion.
     */
    public static final int version = 1;
    /**
     * Static and overwritten by every constructor call; checkDatabase and Create_Message_Table
     * read it, so it must be set before onCreate runs.
     */
    public static Context currentContext;
    public String DBPath;

    //Creates One Instance
    private static DBHelper sInstance;

    /**
     * Public, so callers can create instances without getInstance; each such call replaces
     * currentContext.
     */
    public DBHelper(Context context) {
        super(context, Dbname, null, version);
        currentContext = context;
        Log.d(TAG, "check dbhelper");
    }
    /**
     * Synchronized so concurrent first calls build only one instance; once built, later calls
     * return it and their context argument is not used.
     */
    public static synchronized DBHelper getInstance(Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }
    @Override
    public void onCreate(SQLiteDatabase newDB) {
        // The framework calls this only when the database file does not exist yet, on the first
        // getWritableDatabase or getReadableDatabase call.
        createDatabase(newDB);
        Log.d(TAG, "db create successful");
    }
    @Override
    public void onUpgrade(SQLiteDatabase newDB, int oldVersion, int newVersion) {
        // Upgrade the existing database to conform to the new version.
        Log.d(TAG, "db upgrade successful");
        Log.d(TAG, "version old: " + oldVersion);
        Log.d(TAG, "version new: " + newVersion);
        UpdateDb(oldVersion, newDB);
    }
    public void UpdateDb(int oldVersion, SQLiteDatabase db) {
        // Only an oldVersion of 1 has a case; any other value changes nothing.
        switch (oldVersion) {
            case 1:
                UpgradeDBVersion0To1(db);

        }
    }
    /**
     * Runs no statements, so an upgrade through it leaves the schema as it was.
     */
    private void UpgradeDBVersion0To1(SQLiteDatabase db) {
        // while this is the first update don't do anything now
    }

    /**
     * Reads nothing; it only sets databaseCreated to true, and apply writes it to disk
     * asynchronously.
     */
    private void checkDatabase() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentContext);
        prefs.edit().putBoolean("databaseCreated", true).apply();
    }
    private void Create_Notification_Status_Table(SQLiteDatabase newdb) {
        try {
            // No primary key, so duplicate rows are accepted; DBUtility.UpdateNotification_status
            // appends rows here.
            newdb.execSQL("CREATE TABLE IF NOT EXISTS NOTIFICATION_STATUS(CAT_ID INT(3), MSG_ID INT(3),NOTIFICATION_TEXT VARCHAR,DETAIL_NOTIFICATION VARCHAR, DATETIME_RECVD DATETIME);");
            Log.d(TAG, "createNotificationStatusTable created");
        } catch (Exception e) {
            Log.e(TAG, "createNotificationStatusTable not created" + e);
        }
    }

    // Table to display all messages from the server.
    public void Create_Message_Table(SQLiteDatabase newdb) {
        try {
            // Zero-padded fields put larger units first, so sorting these strings as text also
            // sorts them by time; QueryDBMessage depends on this when it orders by DATETIME_SENT.
            String timeStamp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime());
            // The app name is placed inside a quoted SQL literal, so a single quote in it would
            // make the INSERT fail. The catch would then log the error, leaving the table in place
            // without the welcome row.
            String app_name = currentContext.getResources().getString(R.string.app_name);
            // READ_FLAG and SERVER_READ_FLAG default to 1, so the welcome row inserted next starts
            // with both set to 1.
            newdb.execSQL("CREATE TABLE IF NOT EXISTS MESSAGES (ID INTEGER PRIMARY KEY AUTOINCREMENT,MSG_SYSTEM_ID INT, READ_FLAG INT(1) DEFAULT 1, DESCRIPTION VARCHAR, DATETIME_SENT DATETIME, SERVER_READ_FLAG INT(1) DEFAULT 1);");
            // Hard code the MSG_SYSTEM_ID to 11.
            newdb.execSQL("INSERT INTO MESSAGES(MSG_SYSTEM_ID, DESCRIPTION, DATETIME_SENT) VALUES(11, 'Welcome to " + app_name + " app.', '" + timeStamp + "')");
            Log.d(TAG, "createMessageTable created");
        } catch (Exception e) {
            Log.e(TAG, "createMessageTable not created" + e);
        }
    }

    // Registered user information table
    public void Create_Registration_Table(SQLiteDatabase newdb) {
        try {
            // PHONE_NUMBER is the primary key, so a second row with the same number is rejected;
            // DBUtility.QueryDBGetTokenValue reads only the first row.
            newdb.execSQL("CREATE TABLE IF NOT EXISTS REGISTERED_USER_INFORMATION(FULL_NAME TEXT, PHONE_NUMBER TEXT PRIMARY KEY, OTP INTEGER, TOKEN TEXT)");
            Log.d(TAG, "Registration table created");
        } catch (Exception e) {
            Log.e(TAG, "Registration table not created " + e);
        }
    }

    //USER_WORDPRESS TABLE TO THE DATABASE
    public void Create_WordPress_Posts_Table(SQLiteDatabase newdb) {
        try {
            // BOOKMARK_IND defaults to 'N' for rows inserted without it.
            newdb.execSQL("CREATE TABLE IF NOT EXISTS WORDPRESS_POSTS_TABLE (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "AUTHOR VARCHAR, " +
                            "POSTED_DATE DATETIME," +
                            "TITLE VARCHAR, " +
                            "DESCRIPTION VARCHAR," +
                            "BOOKMARK_IND VARCHAR DEFAULT 'N'," +
                            "IMG_URL VARCHAR, " +
                            "POST_URL VARCHAR, " +
                            "CATEGORY_URL VARCHAR, " +
                            "MSG_ID INTEGER);");
            Log.d(TAG, "USER_WORDPRESS table successfully created ");
        } catch (Exception e) {
            Log.e(TAG, "USER_WORDPRESS table not successfully created " + e);
        }
    }

    //CATEGORY TABLE TO THE DATABASE
    public void Create_Category_Table (SQLiteDatabase newdb) {
        try {
            // CATEGORY_ID is the primary key, so the seeded rows must carry distinct CATEGORY_ID
            // values; ID separately numbers the seeded rows 0 to 4.
            newdb.execSQL("CREATE TABLE IF NOT EXISTS WORDPRESS_CATEGORY_TABLE (ID INTEGER, CATEGORY_ID INTEGER PRIMARY KEY," +
                    "CATEGORY_URL VARCHAR ," +
                    "CATEGORY_NAME VARCHAR);");
            // New categories arrive here first; a push with systemcategory_id 1 copies them over.
            newdb.execSQL("CREATE TABLE IF NOT EXISTS TEMPORARY_WORDPRESS_CATEGORY_TABLE (ID INTEGER, CATEGORY_ID INTEGER PRIMARY KEY," +
                    "CATEGORY_URL VARCHAR ," +
                    "CATEGORY_NAME VARCHAR);");
            // If any statement in this block throws, the catch skips every statement after it, so
            // later seed rows would be missing.
            newdb.execSQL("INSERT INTO WORDPRESS_CATEGORY_TABLE(ID, CATEGORY_ID,CATEGORY_URL, CATEGORY_NAME) VALUES(0, 0,'http://www.blog-site.example/', 'All Posts')");
            newdb.execSQL("INSERT INTO WORDPRESS_CATEGORY_TABLE(ID, CATEGORY_ID,CATEGORY_URL, CATEGORY_NAME) VALUES(1, 475,'http://www.blog-site.example/category/vibrant-health/', 'Vibrant Health')");
            newdb.execSQL("INSERT INTO WORDPRESS_CATEGORY_TABLE(ID, CATEGORY_ID,CATEGORY_URL, CATEGORY_NAME) VALUES(2, 151,'http://www.blog-site.example/category/miraculous-mind/', 'Miraculous Mind')");
            newdb.execSQL("INSERT INTO WORDPRESS_CATEGORY_TABLE(ID, CATEGORY_ID,CATEGORY_URL, CATEGORY_NAME) VALUES(3, 759,'http://www.blog-site.example/category/vibrant-living/', 'Vibrant Living')");
            newdb.execSQL("INSERT INTO WORDPRESS_CATEGORY_TABLE(ID, CATEGORY_ID,CATEGORY_URL, CATEGORY_NAME) VALUES(4, 218,'http://www.blog-site.example/category/a-fresh-review/', 'A Fresh Review')");
        } catch (Exception e) {
            Log.e(TAG, "CATEGORY_TABLE table not successfully created " + e);
        }
    }
    /**
     * checkDatabase runs last and unconditionally, so the flag is set even when a builder only
     * logged a failure.
     */
    protected void createDatabase(final SQLiteDatabase db) {
        Create_WordPress_Posts_Table(db);
        Create_Category_Table(db);
        Create_Registration_Table(db);
        Create_Message_Table(db);
        Create_Notification_Status_Table(db);
        checkDatabase();
    }
}
