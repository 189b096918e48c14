/*
 * Static helpers over the database returned by DBHelper.getInstance, which open the writable
 * database even for reads. They read the stored registration token and the name and phone number,
 * list, count and delete MESSAGES rows, append NOTIFICATION_STATUS rows, and clear
 * SERVER_READ_FLAG for a set of message system ids. Methods that return a Cursor leave it open for
 * the caller to close. Methods that return a value close their own cursor.
 */
package com.valbetia.vibrantwriter.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DBUtility {
    private static final String TAG = "DBUtility";

    /**
     * Returns TOKEN from the first row SQLite yields, or null when the table is empty or that
     * column is null; a query error propagates to the caller.
     */
    public static String QueryDBGetTokenValue(final Context c) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        Cursor getRegistrationTokenValue = null;
        String tokenKey = null;

        getRegistrationTokenValue = db
                .rawQuery(
                        "SELECT TOKEN "
                                + "FROM REGISTERED_USER_INFORMATION", null);

        if (getRegistrationTokenValue.moveToFirst()) {
            // Token retrieved
            tokenKey = getRegistrationTokenValue.getString(getRegistrationTokenValue.getColumnIndex("TOKEN"));
            Log.d(TAG, "tokenKey" + (tokenKey != null ? " retrieved" : " null"));
        }

        getRegistrationTokenValue.close();
        return tokenKey;
    }

    /**
     * The caller owns and must close the returned cursor; SQLite errors are not caught here.
     */
    public static Cursor QueryDBGetRegistrationValues(final Context c) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        Cursor getRegistrationValue = null;

        getRegistrationValue = db
                .rawQuery(
                        "SELECT FULL_NAME, PHONE_NUMBER "
                                + "FROM REGISTERED_USER_INFORMATION", null);
        return getRegistrationValue;
    }

    //Query DB DELETE MESSAGE by ID
   public static void QueryDBDeleteMessage(final Context c, int msgId) {
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            // Matches the autoincrement ID, not MSG_SYSTEM_ID. An id with no row deletes nothing,
            // and any exception is only logged.
            db.delete("MESSAGES", "ID" + "=" + msgId, null);
            Log.d(TAG, "QueryDBDeleteMessage msgId = " + msgId);
        } catch (Exception e) {
            Log.e(TAG, "QueryDBDeleteMessage while deleting " + e);
        }
    }

    /**
     * Returns null if the query throws SQLiteException, so callers must check for null and close
     * the cursor. With i = 20 and 50 rows, the inner query takes the 20 newest rows and the outer
     * query lists them oldest first. "0 AS _id" adds the _id column that Android's CursorAdapter
     * requires, with the value 0 on every row.
     */
    public static Cursor QueryDBMessage(final Context c, int i) {
        Cursor MessageView = null;
        SQLiteDatabase readableDatabase;
        try {
            readableDatabase = DBHelper.getInstance(c).getWritableDatabase();
            // Latest i messages, returned in ascending order of time sent.
            MessageView = readableDatabase.rawQuery((
                    "SELECT * FROM (SELECT 0 AS _id, ID, MSG_SYSTEM_ID, SERVER_READ_FLAG, READ_FLAG, DESCRIPTION, DATETIME_SENT FROM MESSAGES ORDER BY DATETIME_SENT DESC LIMIT "
                            + i + ") MESSAGE ORDER BY DATETIME_SENT ASC"), null);
            Log.d("QueryDBMessageCommunity", "Success");
        } catch (SQLiteException e) {
            Log.e(TAG, "QueryDBMessageCommunityList SQLiteException " + e);
        }
        return MessageView;
    }

    public static int CountnoOfRecordsinMsg(final Context c) {
        Cursor cursorCountMsg = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            cursorCountMsg = db
                    .rawQuery(
                            "SELECT 0 AS _id, READ_FLAG "
                                    + "FROM MESSAGES", null);
            // Counts every message whatever its READ_FLAG. The return value is -1 on a
            // SQLiteException, and finally closes the cursor on both paths.
            int noOfCountMsg = cursorCountMsg.getCount();
            return noOfCountMsg;
        } catch (SQLiteException e) {
            Log.e(TAG, "CountnoOfRecordsinHealthMsg SQLiteException " + e);
            return -1;

        } finally {
            if (cursorCountMsg != null) {
                cursorCountMsg.close();
            }
        }
    }

    public static void UpdateNotification_status(int catId, int msgId, final Context c, String notification, String detail_notification) {

        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        try {
            //Transform SINGLE QUOTE to PAIR SINGLE QUOTE
            notification = notification.replace("'", "''");
            detail_notification = detail_notification.replace("'", "''");
            // Quotes are doubled first so apostrophes stay inside the SQL literals: it's becomes
            // 'it''s'. A null text argument throws in replace, which the catch logs, and no row is
            // inserted.
            String Notification_status = "INSERT INTO NOTIFICATION_STATUS(CAT_ID, MSG_ID, NOTIFICATION_TEXT, DETAIL_NOTIFICATION, DATETIME_RECVD) VALUES(" + catId + "," + msgId + ",'" + notification + "','" + detail_notification + "','" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime()) + "')";
            db.execSQL(Notification_status);

        } catch (Exception e) {
            Log.e(TAG, "NOTIFICATION_STATUS" + e);
        }
    }

    //Notification
    public static Cursor QueryDBGetMsgSysId(final Context c) {
        // Returns the ids of rows with SERVER_READ_FLAG 1 and READ_FLAG 0; the caller must close
        // the cursor.
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        Cursor MsgSystemLists = null;
        MsgSystemLists = db
                .rawQuery(
                        "SELECT MSG_SYSTEM_ID " +
                                "FROM MESSAGES WHERE SERVER_READ_FLAG = 1 AND READ_FLAG = 0", null);
        return MsgSystemLists;
    }
    public static void UpdateServerReadFlag(final Context c, String msgSysIds) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        // Example: "11, 12" splits into "11" and " 12", which are trimmed and bound to "?,?", so
        // the ids go in as arguments instead of being spliced into the SQL. Only rows whose
        // SERVER_READ_FLAG is still 1 change.
        String[] ids = msgSysIds.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        String ServerReadFlag = "UPDATE MESSAGES SET SERVER_READ_FLAG = 0 WHERE SERVER_READ_FLAG = 1 AND MSG_SYSTEM_ID IN (" + placeholders + ")";
        Log.d(TAG, "ServerReadFlag = " + ServerReadFlag + " ids = " + msgSysIds);
        db.execSQL(ServerReadFlag, ids);
    }
    //Get no of unread messages:
    public static int QueryDBGetNoOfUnreadMsg(final Context c) {
        // Counts rows with READ_FLAG 1, which includes any row inserted without that column
        // because it defaults to 1; the cursor is closed before the count is returned.
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        Cursor noOfUnreadMsg = null;
        noOfUnreadMsg = db
                .rawQuery(
                        "SELECT * " +
                                "FROM MESSAGES WHERE READ_FLAG = 1"
                        , null);
        int count = noOfUnreadMsg.getCount();
        noOfUnreadMsg.close();
        return count;
    }
}
