/*
 * Robolectric tests of incoming push messages and the message list. push builds a MESSAGING_EVENT
 * intent with the extras the service reads and runs MyFirebaseMessagingService on it through the
 * harness. The tests then read the MESSAGES and category tables directly from the shared DBHelper
 * database. The message-list tests seed MESSAGES rows themselves and build MessageList. They drive
 * its multi-choice action mode by reading the ListView's current mode by reflection and invoking
 * its menu items.
 */
package com.valbetia.vibrantwriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Notification;
import android.app.NotificationManager;

import com.valbetia.vibrantwriter.database.DBHelper;
import com.valbetia.vibrantwriter.database.DBUtility;
import com.valbetia.vibrantwriter.fcm.MyFirebaseMessagingService;
import com.valbetia.vibrantwriter.pushmessages.MessageList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PushTest extends AppHarness {

    private SQLiteDatabase db() {
        // All queries use the one DBHelper instance, so rows written by the code under test are
        // visible here.
        return DBHelper.getInstance(app).getWritableDatabase();
    }

    /**
     * In these tests systemcategory_id 0 delivers a message and 1 copies categories; sent is the
     * raw datetime_sent text.
     */
    private void push(String category, String messageId, String sent) {
        runService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .setClass(app, MyFirebaseMessagingService.class).putExtra("from", "/topics/global")
                .putExtra("systemcategory_id", category).putExtra("message", "Hello readers")
                .putExtra("msg_system_id", messageId).putExtra("datetime_sent", sent));
    }

    private String storedSentTime(String messageId) {
        // Reads the first matching row; with no row, moveToFirst returns false and getString
        // throws.
        Cursor row = db().rawQuery("SELECT DATETIME_SENT FROM MESSAGES WHERE MSG_SYSTEM_ID = ?", new String[]{messageId});
        row.moveToFirst();
        return row.getString(0);
    }

    @Test
    public void pushMessageIsStoredAndNotifiedOpeningMessageList() {
        push("0", "31", "2026/12/17 12:00:00");
        Cursor row = db().rawQuery("SELECT DESCRIPTION, READ_FLAG FROM MESSAGES WHERE MSG_SYSTEM_ID = 31", null);
        assertTrue(row.moveToFirst());
        assertEquals("Hello readers", row.getString(0));
        // READ_FLAG 1 marks the message unread; the message-list test counts rows with 1 as
        // unread.
        assertEquals(1, row.getInt(1));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification shows the message text, and its content intent opens
        // MessageList with FromClass set to Notification.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hello readers", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessageList.class.getName(), open.getComponent().getClassName());
        assertEquals("Notification", open.getStringExtra("FromClass"));
    }

    @Test
    public void categoryPushCopiesNewCategoriesWithTheirFeedUrl() {
        String url = ALL_POSTS + "category/new-voices/";
        // A row staged in the temporary table; the category push must copy it into
        // WORDPRESS_CATEGORY_TABLE with the same ID, URL and name.
        db().execSQL("INSERT INTO TEMPORARY_WORDPRESS_CATEGORY_TABLE(ID, CATEGORY_ID, CATEGORY_URL, CATEGORY_NAME) VALUES(5, 900, ?, 'New Voices')", new Object[]{url});
        push("1", "0", "");
        Cursor row = db().rawQuery("SELECT ID, CATEGORY_URL, CATEGORY_NAME FROM WORDPRESS_CATEGORY_TABLE WHERE CATEGORY_ID = 900", null);
        assertTrue(row.moveToFirst());
        assertEquals(5, row.getInt(0));
        assertEquals(url, row.getString(1));
        assertEquals("New Voices", row.getString(2));
    }

    @Test
    public void sentTimeIsShiftedFromIndiaToTheDeviceZone() {
        // The JVM default zone is restored in finally so other tests are not affected.
        TimeZone before = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            push("0", "41", "2026/12/17 12:00:00");
            // The sent time is read as India time, UTC+5:30: noon there is 06:30 in UTC, and on a
            // device already in Asia/Kolkata it stays unchanged.
            assertEquals("2026/12/17 06:30:00", storedSentTime("41"));
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            push("0", "42", "2026/12/17 12:00:00");
            assertEquals("2026/12/17 12:00:00", storedSentTime("42"));
        } finally {
            TimeZone.setDefault(before);
        }
    }

    /**
     * Inserts a MESSAGES row directly; read 1 means unread and 0 read, and sent uses the
     * yyyy/MM/dd HH:mm:ss form the list groups by day.
     */
    private void message(int id, int read, String sent, String text) {
        db().execSQL("INSERT INTO MESSAGES(MSG_SYSTEM_ID, READ_FLAG, DESCRIPTION, DATETIME_SENT) VALUES(?, ?, ?, ?)",
                new Object[]{id, read, text, sent});
    }

    /**
     * Returns a row's text only while that view is visible; null means the row hides it.
     */
    private static String text(ListView list, int position, int id) {
        TextView view = list.getChildAt(position).findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void messageListGroupsByDaySelectsAndMarksRead() {
        // Today's date in the same form as DATETIME_SENT, so two messages fall on today and get
        // the Today label.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        db().execSQL("DELETE FROM MESSAGES");
        message(51, 0, "2026/12/01 10:00:00", "First of December");
        message(52, 0, today + " 08:00:00", "Read this morning");
        message(53, 1, today + " 09:00:00", "Not read yet");
        ActivityController<MessageList> controller = Robolectric.buildActivity(MessageList.class,
                new Intent(app, MessageList.class).putExtra("FromClass", "Notification")).setup();
        ListView list = controller.get().findViewById(R.id.messageList);
        assertEquals(3, list.getChildCount());
        // Rows are oldest first: the older day gets a formatted date header, the first of today's
        // rows gets Today, and the second hides its header because it shares the day.
        assertEquals("01 Dec, 2026", text(list, 0, R.id.TvDateBox));
        assertEquals("Today", text(list, 1, R.id.TvDateBox));
        assertEquals(null, text(list, 2, R.id.TvDateBox));
        // The unread count shows on row 2, the only unread message.
        assertEquals(" 1 unread messages ", text(list, 2, R.id.UnReadMsgBox));

        // Checking a row starts the list's choice action mode; mChoiceActionMode is ListView's
        // private field holding it, read by reflection to press menu items.
        list.setItemChecked(0, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.delete_messages, 0);
        ShadowLooper.idleMainLooper();
        // The delete removes the message from both the table and the list.
        assertEquals(2, DBUtility.CountnoOfRecordsinMsg(app));
        assertEquals(2, list.getChildCount());

        // After the delete, position 1 is the unread message, which copy puts on the clipboard.
        list.setItemChecked(1, true);
        mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.copy_messages, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Not read yet", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Pausing marks every message read, so the unread count drops to 0.
        controller.pause();
        assertEquals(0, DBUtility.QueryDBGetNoOfUnreadMsg(app));
        // Back from a list opened by a notification starts MainActivity.
        controller.get().onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageListCopiesAndDeletesEarlierMessagesAfterLoadingThem() {
        db().execSQL("DELETE FROM MESSAGES");
        // Thirty messages on thirty different days; row 0 holds the more-messages button, and
        // clicking it brings all 30 into the adapter.
        for (int day = 1; day <= 30; day++) {
            message(100 + day, 0, String.format("2026/11/%02d 10:00:00", day), "November " + day);
        }
        ListView list = Robolectric.buildActivity(MessageList.class).setup().get().findViewById(R.id.messageList);
        list.getChildAt(0).findViewById(R.id.btnMoreMessages).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(30, list.getAdapter().getCount());

        // Position 0 is now the earliest message, 101, which only exists in the list after the
        // extra rows were loaded.
        list.setItemChecked(0, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.copy_messages, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("November 1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        list.setItemChecked(0, true);
        mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.delete_messages, 0);
        assertEquals(29, DBUtility.CountnoOfRecordsinMsg(app));
        // The delete also reaches message 101 in the table, leaving 29 rows.
        assertEquals(0, db().rawQuery("SELECT ID FROM MESSAGES WHERE MSG_SYSTEM_ID = 101", null).getCount());
    }
}
