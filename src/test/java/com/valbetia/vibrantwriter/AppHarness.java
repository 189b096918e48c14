package com.valbetia.vibrantwriter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.valbetia.vibrantwriter.database.DBHelper;
import com.valbetia.vibrantwriter.database.wordpressDBUtil.WordPressTableUtility;
import com.valbetia.vibrantwriter.stubs.StubServers;
import com.valbetia.vibrantwriter.utils.DataFetchFromJson;
import com.valbetia.vibrantwriter.utils.Rss.GetRssFeedsSearchUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** The host's part for the tests: a fresh app per test, the network, services and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected Application app;

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    @Before
    public void freshApp() {
        app = RuntimeEnvironment.getApplication();
        // App statics outlive a test: point them at this test's application.
        ReflectionHelpers.setStaticField(DBHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(FirebaseMessaging.class, "instance", null);
        // Activities of earlier tests still listen on the old broadcast manager.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        DataFetchFromJson.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(app);
        GetRssFeedsSearchUrl.getPostlist().clear();
        StubServers.comments.clear();
        StubServers.backendPosts.clear();
        network(ConnectivityManager.TYPE_WIFI, 0);
    }

    /** Lets the feed fetches a test started finish, so none writes into the next test's database. */
    @After
    public void drainFetches() {
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        waitUntil(() -> queued.getCount() == 0);
    }

    /** Sets the active network, or none for a negative type. */
    protected void network(int type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Runs the main looper, letting background work finish, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a service as the system would for this intent and waits until it stops itself. */
    protected static <T extends Service> T runService(Class<T> type, Intent intent) {
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    protected static final String ALL_POSTS = StubServers.BLOG;
    protected static final String HEALTH = StubServers.BLOG + "category/vibrant-health/";
    protected static final String MIND = StubServers.BLOG + "category/miraculous-mind/";

    /** A posted date as the database keeps it, the given hours before now. */
    protected static String hoursAgo(double hours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - (long) (hours * 3600_000)));
    }

    /** Opens the main screen as after the first-run setup, offline so empty tabs fetch nothing. */
    protected MainActivity openMain() {
        network(-1, 0);
        DBHelper.getInstance(app).getWritableDatabase();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("registrationComplete", true).apply();
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Stores a post whose picture is already in the file cache, and returns that cached file. */
    protected File storePostWithImage(int id, String category, String posted, String bookmark) throws IOException {
        String image = ALL_POSTS + "wp-content/uploads/post-" + id + ".png";
        WordPressTableUtility.insertRssArticle(app, "Ravi Kumar", posted, "Post " + id, image,
                ALL_POSTS + "?p=" + id, "<p>text</p>", bookmark, category, id);
        File cached = new File(app.getFilesDir(), "img" + image.replace('/', 'a'));
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(1);
        }
        return cached;
    }

    protected void storePost(int id, String categoryUrl, String posted, String title, String bookmark) {
        WordPressTableUtility.insertRssArticle(app, "Asha Menon", posted, title, null,
                StubServers.BLOG + "?p=" + id, "<p>" + title + "</p>", bookmark, categoryUrl, id);
    }
}
