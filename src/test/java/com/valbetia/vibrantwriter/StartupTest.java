/*
 * Checks each startup path in turn: the privacy notice, the first-run setup (online, offline,
 * cancelled, without categories, and timing out), the token refresh service, the service run on
 * each app open, and the three-hourly alarm. The tests use the harness's app, network switch,
 * runService and waitUntil. They read results from the default shared preferences, the app's
 * database, the topics recorded by FirebaseMessaging, and the form posts the stub backend kept.
 * Time passes only when a test idles the main looper, so the app's delays fire only as far as each
 * test idles.
 */
package com.valbetia.vibrantwriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.valbetia.vibrantwriter.database.DBHelper;
import com.valbetia.vibrantwriter.database.wordpressDBUtil.WordPressTableUtility;
import com.valbetia.vibrantwriter.fcm.MyFirebaseInstanceIDService;
import com.valbetia.vibrantwriter.services.AlarmService;
import com.valbetia.vibrantwriter.services.ClearMessagesService;
import com.valbetia.vibrantwriter.stubs.StubServers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.Map;

public class StartupTest extends AppHarness {

    /**
     * Every flag the tests check lives in the app's default shared preferences.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * The tests read getDataFetchStatus as "a feed fetch is running". It is true right after the
     * setup starts fetching and false once the fetch ends. An unset key counts as not running.
     */
    private boolean fetchRunning() {
        return prefs().getBoolean("getDataFetchStatus", false);
    }

    @Test
    public void privacyNoticeIsAcceptedOnceThenSkipped() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        TextView notice = splash.findViewById(R.id.terms_and_condition);
        assertTrue(notice.getText().toString().contains("Privacy policy"));
        splash.findViewById(R.id.policy_accept).performClick();
        // Accepting the notice stores terms_and_condition as true and starts the main screen.
        assertTrue(prefs().getBoolean("terms_and_condition", false));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // The preference stored above is still set for this second launch, so the notice view is
        // never inflated (findViewById gives null), the main screen starts straight away, and the
        // splash finishes itself.
        SplashScreen again = Robolectric.setupActivity(SplashScreen.class);
        assertNull(again.findViewById(R.id.terms_and_condition));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void firstRunSetupFetchesEveryCategoryAndOpensMainScreen() {
        // Offline, the main screen's empty tabs fetch nothing, so the setup's own fetch is seen.
        network(-1, 0);
        // Registration is not complete, so creating the main screen starts the setup screen. The
        // test builds that setup screen itself from the started intent.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent setup = shadowOf(main).getNextStartedActivity();
        assertEquals(GcmActivation.class.getName(), setup.getComponent().getClassName());

        // Wi-Fi is switched on before the setup screen is created, so its automatic retry finds a
        // network.
        network(android.net.ConnectivityManager.TYPE_WIFI, 0);
        GcmActivation activation = Robolectric.buildActivity(GcmActivation.class, setup).setup().get();
        // After the 3 s automatic retry, the setup has subscribed to "global", marked the token as
        // sent and started the fetch, all before any 15 s check.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("global"));
        assertTrue(prefs().getBoolean("sentTokenToServer", false));
        assertTrue(fetchRunning());
        waitUntil(() -> !fetchRunning());
        // The all-posts feed stores the 10 newest; category feeds add the posts not stored yet.
        assertEquals(10, WordPressTableUtility.getRssNumberOfArticlesCatWise(app, StubServers.BLOG));
        assertEquals(3, WordPressTableUtility.getRssNumberOfArticlesCatWise(app, StubServers.BLOG + "category/vibrant-health/"));

        // The first 15 s check after the fetch sets registrationComplete, starts the main screen
        // and finishes the setup.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(prefs().getBoolean("registrationComplete", false));
        assertEquals(MainActivity.class.getName(), shadowOf(activation).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activation.isFinishing());
    }

    @Test
    public void backDuringSetupLeavesNothingToOpenTheMainScreenLater() {
        GcmActivation activation = Robolectric.setupActivity(GcmActivation.class);
        // Back is pressed before the 3 s retry.
        activation.onBackPressed();
        // 90 s is longer than the 3 s retry, several 15 s checks and the 60 s limit together, so
        // any timer still running would have fired. No fetch runs and no activity is started.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        assertFalse(fetchRunning());
        assertNull(shadowOf(activation).getNextStartedActivity());
    }

    @Test
    public void setupWithoutCategoriesEndsWithTryAgain() {
        // With the category table emptied, the setup has no category feeds to fetch.
        DBHelper.getInstance(app).getWritableDatabase().execSQL("DELETE FROM WORDPRESS_CATEGORY_TABLE");
        GcmActivation activation = Robolectric.setupActivity(GcmActivation.class);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // 3 s plus 75 s is 78 s, past the 60 s limit and one more 15 s check, which is where the
        // setup gives up with the error and Try again.
        ShadowLooper.idleMainLooper(75, TimeUnit.SECONDS);
        assertEquals(activation.getString(R.string.token_error_message), ((TextView) activation.findViewById(R.id.registration_message)).getText().toString());
        assertEquals(View.VISIBLE, activation.findViewById(R.id.tryAgain).getVisibility());
    }

    @Test
    public void firstRunSetupOfflineShowsErrorAndTryAgain() {
        // Offline, the setup shows the error and the Try again button as soon as it is created.
        network(-1, 0);
        GcmActivation activation = Robolectric.setupActivity(GcmActivation.class);
        TextView message = activation.findViewById(R.id.registration_message);
        assertEquals(activation.getString(R.string.token_error_message), message.getText().toString());
        View tryAgain = activation.findViewById(R.id.tryAgain);
        assertEquals(View.VISIBLE, tryAgain.getVisibility());

        // Tapping Try again while still offline leaves the same error, starts no fetch and
        // subscribes to no topic.
        tryAgain.performClick();
        assertEquals(activation.getString(R.string.token_error_message), message.getText().toString());
        assertFalse(fetchRunning());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().isEmpty());
    }

    // GcmActivation is instrumented (robolectric.properties), so its clock follows the looper's.
    @Test
    public void setupPollGivesUpWithTryAgainAfterSixtySeconds() {
        // The screen is created offline so that it starts nothing by itself. The network is then
        // switched on and checkJsonDataFetch starts the polling directly.
        network(-1, 0);
        GcmActivation activation = Robolectric.setupActivity(GcmActivation.class);
        network(android.net.ConnectivityManager.TYPE_WIFI, 0);
        activation.checkJsonDataFetch();
        TextView message = activation.findViewById(R.id.registration_message);
        View tryAgain = activation.findViewById(R.id.tryAgain);
        // At 60 s the screen still shows registration_message5 with the button hidden. The check
        // at 75 s, the next 15 s step, gives up, shows the error and shows the button again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(activation.getString(R.string.registration_message5), message.getText().toString());
        assertEquals(View.GONE, tryAgain.getVisibility());
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(activation.getString(R.string.token_error_message), message.getText().toString());
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
    }

    @Test
    public void tokenRefreshMarksTokenSentAndSubscribesGlobal() {
        // The intent's action is the token refresh event. Starting the service makes it call
        // onTokenRefresh, which marks the token as sent and subscribes to "global".
        runService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT").setClass(app, MyFirebaseInstanceIDService.class));
        assertTrue(prefs().getBoolean("sentTokenToServer", false));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("global"));
    }

    @Test
    public void appOpenServiceClearsNotificationsAndFetchesOncePerOpen() {
        SQLiteDatabase db = DBHelper.getInstance(app).getWritableDatabase();
        // A leftover notification row that the app-open service is expected to delete.
        db.execSQL("INSERT INTO NOTIFICATION_STATUS(CAT_ID, MSG_ID, NOTIFICATION_TEXT) VALUES(99, 1, 'old')");
        // With registration complete, the main screen opens normally and does not start the setup.
        prefs().edit().putBoolean("registrationComplete", true).apply();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // getNextStartedService returns services in the order they were started: the alarm service
        // first, then the app-open service carrying className MainActivity.
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent open = shadowOf(app).getNextStartedService();
        assertEquals("MainActivity", open.getStringExtra("className"));

        // One run empties NOTIFICATION_STATUS, raises appOpenCounter from 0 to 1, and starts a
        // fetch that waitUntil then waits out.
        runService(ClearMessagesService.class, open);
        assertEquals(0, db.rawQuery("SELECT * FROM NOTIFICATION_STATUS", null).getCount());
        assertEquals(1, prefs().getInt("appOpenCounter", 0));
        waitUntil(() -> WordPressTableUtility.getNumberOfArticles(app) > 0 && !fetchRunning());

        // Running the same open intent a second time leaves no fetch running, and it does not
        // finish the main screen.
        runService(ClearMessagesService.class, open);
        assertFalse(fetchRunning());
        assertFalse(main.isFinishing());
    }

    @Test
    public void alarmIsScheduledEveryThreeHoursAndAgainAfterBoot() {
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The repeat interval is 3 × 60 × 60 × 1000 = 10,800,000 ms, that is 3 hours.
        assertEquals(3 * 60 * 60 * 1000L, scheduled.get(0).getIntervalMs());
        // The alarm's PendingIntent starts the app-open service with className AlarmService, the
        // same service as on an app open but with a different origin.
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(ClearMessagesService.class.getName(), fired.getComponent().getClassName());
        assertEquals("AlarmService", fired.getStringExtra("className"));
        // Once the alarm is scheduled, the alarmManager flag is false.
        assertFalse(prefs().getBoolean("alarmManager", true));

        // After the boot broadcast, a receiver for BOOT_COMPLETED has set alarmManager to true and
        // started the alarm service again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        assertTrue(prefs().getBoolean("alarmManager", false));
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void alarmPingsBackendAndReportsReadMessages() {
        SQLiteDatabase db = DBHelper.getInstance(app).getWritableDatabase();
        db.execSQL("INSERT INTO MESSAGES(MSG_SYSTEM_ID, READ_FLAG, DESCRIPTION, DATETIME_SENT) VALUES(21, 0, 'a', '2026/12/01 10:00:00')");
        db.execSQL("INSERT INTO MESSAGES(MSG_SYSTEM_ID, READ_FLAG, DESCRIPTION, DATETIME_SENT) VALUES(22, 0, 'b', '2026/12/02 10:00:00')");
        // Without a real MAC address the backend is told the registered name and token.
        db.execSQL("INSERT INTO REGISTERED_USER_INFORMATION(FULL_NAME, PHONE_NUMBER, TOKEN) VALUES('Asha & Ravi', '1', 'key+1=')");
        // Registration is marked complete, and dateCheckForAlarm is set to the first message's
        // day.
        prefs().edit().putBoolean("registrationComplete", true).putString("dateCheckForAlarm", "2026/12/01").apply();

        runService(ClearMessagesService.class, new Intent(app, ClearMessagesService.class).putExtra("className", "AlarmService"));
        // backendPosts holds the requests in the order received: the ping first, then the read
        // report.
        Map<String, String> ping = StubServers.backendPosts.get(0);
        assertEquals("/gcm/appping", ping.get("path"));
        // The MAC_ID field carries the name and token joined with nothing between them.
        assertEquals("Asha & Ravikey+1=", ping.get("MAC_ID"));
        assertEquals("1.0", ping.get("APP_VERSION"));
        assertTrue(ping.get("OS_VERSION").startsWith("Android : "));
        Map<String, String> report = StubServers.backendPosts.get(1);
        assertEquals("/gcm/readmessagejson", report.get("path"));
        assertTrue(report.get("json_read_report").contains("\"Msg_system_Id\":21"));
        assertTrue(report.get("json_read_report").contains("\"Msg_system_Id\":22"));

        Cursor flags = db.rawQuery("SELECT MSG_SYSTEM_ID, SERVER_READ_FLAG FROM MESSAGES ORDER BY MSG_SYSTEM_ID", null);
        while (flags.moveToNext()) {
            // The welcome message (11) is unread, so it stays unreported.
            assertEquals(flags.getInt(0) == 11 ? 1 : 0, flags.getInt(1));
        }
        // The alarm run also fetches articles. The test waits until they are stored and the fetch
        // flag is cleared.
        waitUntil(() -> WordPressTableUtility.getNumberOfArticles(app) > 0 && !fetchRunning());
    }
}
