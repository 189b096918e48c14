/*
 * Robolectric tests of feed fetching, per-category and overall storage limits, the image cache,
 * notifications, relative dates and network speed checks. Each test runs on AppHarness's fresh
 * application with Wi-Fi active. Feed tests run GetRssFeedsURL against the stub blog and wait for
 * the task to finish. Storage tests insert rows directly and count them by category, id or
 * bookmark flag.
 */
package com.valbetia.vibrantwriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbetia.vibrantwriter.adapters.PagerViewCursorAdapter;
import com.valbetia.vibrantwriter.database.wordpressDBUtil.WordPressTableUtility;
import com.valbetia.vibrantwriter.services.ImageDownloadIntentService;
import com.valbetia.vibrantwriter.utils.Rss.GetRssFeedsURL;
import com.valbetia.vibrantwriter.utils.Utility;

import org.junit.Test;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class FeedTest extends AppHarness {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void categoryFeedStoresNewestPostsNotifiesAndBroadcasts() {
        AtomicInteger broadcasts = new AtomicInteger();
        // Counts "newPostMessage" local broadcasts; the harness replaces the broadcast manager, so
        // receivers from earlier tests cannot add to this count.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter("newPostMessage"));
        GetRssFeedsURL fetch = new GetRssFeedsURL(app);
        fetch.execute(HEALTH);
        waitUntil(() -> fetch.getStatus() == AsyncTask.Status.FINISHED);

        // The feed holds 11 posts of the category; 10 are kept.
        assertEquals(10, WordPressTableUtility.getRssNumberOfArticlesCatWise(app, HEALTH));
        // One broadcast is expected for each stored post, ten in all.
        assertEquals(10, broadcasts.get());
        // pubDate times are 24-hour: "Walking after meals" went out at 12:45 UTC, not 00:45.
        Cursor posts = WordPressTableUtility.getRssArticles(app, HEALTH);
        // The fourth row of the category as getRssArticles orders it.
        posts.moveToPosition(3);
        assertEquals("Walking after meals", posts.getString(posts.getColumnIndex("TITLE")));
        // Date.UTC takes the year minus 1900 and a zero-based month. The expected string is that
        // instant formatted in the default time zone, so the stored date must be the UTC pubDate
        // converted to local time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Date.UTC(126, 11, 8, 12, 45, 0))),
                posts.getString(posts.getColumnIndex("POSTED_DATE")));
        // A finished fetch also sets the "getRssFeedsUrl" preference to true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("getRssFeedsUrl", false));
        Notification inbox = shadowOf(notifications()).getAllNotifications().get(0);
        // With ten new posts, the notification shows a count instead of a title, and it opens
        // MainActivity instead of a single post.
        assertEquals("10 new messages", inbox.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(inbox.contentIntent).getSavedIntent().getComponent().getClassName());
        // The first service started is the image download for post 101's picture, named in the
        // "Imgurl" extra.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(ImageDownloadIntentService.class.getName(), download.getComponent().getClassName());
        assertEquals(ALL_POSTS + "wp-content/uploads/post-101.png", download.getStringExtra("Imgurl"));
    }

    @Test
    public void downloadedImageIsCachedAndRowsShowItOffline() {
        String image = ALL_POSTS + "wp-content/uploads/post-102.png";
        // Two posts of the same category: the newer one gets its picture downloaded below, and the
        // older one never does.
        WordPressTableUtility.insertRssArticle(app, "Ravi Kumar", hoursAgo(1), "Cached", image, ALL_POSTS + "?p=102", "", "N", HEALTH, 102);
        WordPressTableUtility.insertRssArticle(app, "Ravi Kumar", hoursAgo(2), "Not cached", ALL_POSTS + "wp-content/uploads/post-103.png", ALL_POSTS + "?p=103", "", "N", HEALTH, 103);
        // runService waits until the IntentService stops itself, so the file is already written
        // when it is checked.
        runService(ImageDownloadIntentService.class, new Intent(app, ImageDownloadIntentService.class).putExtra("Imgurl", image));
        assertTrue(new File(app.getFilesDir(), "img" + image.replace('/', 'a')).length() > 0);

        // Offline from here on, so a row can show a picture only from the local cache.
        network(-1, 0);
        RecyclerView parent = new RecyclerView(app);
        parent.setLayoutManager(new LinearLayoutManager(app));
        PagerViewCursorAdapter adapter = new PagerViewCursorAdapter(app, WordPressTableUtility.getRssArticles(app, HEALTH));
        // Binding happens directly, without layout. Position 0 is the one-hour-old "Cached" post
        // and position 1 is the two-hour-old "Not cached" post.
        PagerViewCursorAdapter.CursorListRowHolder cached = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(cached, 0);
        PagerViewCursorAdapter.CursorListRowHolder notCached = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(notCached, 1);
        // A controller on the view means an image source was set; null means none was.
        assertNotNull(((SimpleDraweeView) cached.itemView.findViewById(R.id.ivImage)).getController());
        assertNull(((SimpleDraweeView) notCached.itemView.findViewById(R.id.ivImage)).getController());
        // Recycled for the post without a local copy, the row no longer shows the cached picture.
        adapter.onBindViewHolder(cached, 1);
        assertNull(((SimpleDraweeView) cached.itemView.findViewById(R.id.ivImage)).getController());
    }

    @Test
    public void feedStoresEachItemWithItsOwnPictureWhateverTheDeviceLanguage() {
        // Saves the default locale and restores it in finally, so a failing fetch cannot leave
        // French active for later tests.
        Locale before = Locale.getDefault();
        // Under French, any date or text parsing that followed the default locale would show up
        // here as missing or wrong rows.
        Locale.setDefault(Locale.FRENCH);
        try {
            GetRssFeedsURL fetch = new GetRssFeedsURL(app);
            fetch.execute(ALL_POSTS + "category/vibrant-living/");
            waitUntil(() -> fetch.getStatus() == AsyncTask.Status.FINISHED);
        } finally {
            Locale.setDefault(before);
        }
        Cursor posts = WordPressTableUtility.getRssArticles(app, ALL_POSTS + "category/vibrant-living/");
        // Both items are stored, and the second has no image URL of its own instead of borrowing
        // another item's picture.
        assertEquals(2, posts.getCount());
        posts.moveToPosition(1);
        assertEquals("Cooking at home", posts.getString(posts.getColumnIndex("TITLE")));
        assertNull(posts.getString(posts.getColumnIndex("IMG_URL")));
    }

    @Test
    public void eachCategoryKeepsTenNewestPostsAndEveryBookmark() {
        // One post in another category checks that trimming applies per category.
        storePost(900, MIND, hoursAgo(100), "Other category", "N");
        // Twelve posts, from post 1 (19 hours old) to post 12 (8 hours old); only post 1 is
        // bookmarked.
        for (int i = 1; i <= 12; i++) {
            storePost(i, HEALTH, hoursAgo(20 - i), "Post " + i, i == 1 ? "Y" : "N");
        }
        // The ten newest, posts 3 to 12, plus the bookmarked post 1 make 11; post 2 is the one
        // dropped.
        assertEquals(11, WordPressTableUtility.getRssNumberOfArticlesCatWise(app, HEALTH));
        assertEquals(1, WordPressTableUtility.getRssTitleCount(app, 1, HEALTH));
        assertEquals(0, WordPressTableUtility.getRssTitleCount(app, 2, HEALTH));
        // The single, 100-hour-old mind post is untouched by the health posts' trimming.
        assertEquals(1, WordPressTableUtility.getRssNumberOfArticlesCatWise(app, MIND));
    }

    @Test
    public void clearingWithACountKeepsThatManyNewestAndBookmarks() {
        String[] categories = {HEALTH, MIND, ALL_POSTS};
        // Thirty posts spread over three categories by i % 3, with post 1 the oldest (39 hours)
        // and the only bookmark.
        for (int i = 1; i <= 30; i++) {
            storePost(i, categories[i % 3], hoursAgo(40 - i), "Post " + i, i == 1 ? "Y" : "N");
        }
        // A count of 20 keeps the 20 newest overall, posts 11 to 30, plus bookmarked post 1: 21
        // rows. Post 10 goes and post 11 stays.
        WordPressTableUtility.QueryDBClearBlogPosts(app, 20);
        assertEquals(21, WordPressTableUtility.getNumberOfArticles(app));
        assertEquals(1, WordPressTableUtility.getRssTitleCountBookmarkInd(app, 1));
        assertEquals(0, WordPressTableUtility.getRssTitleCountBookmarkInd(app, 10));
        assertEquals(1, WordPressTableUtility.getRssTitleCountBookmarkInd(app, 11));
    }

    @Test
    public void clearingBelowTwentyFiveDeletesOlderPostsWithTheirPicturesOnly() throws java.io.IOException {
        // Index 0 is unused, so pictures[i] belongs to post i.
        File[] pictures = new File[13];
        for (int i = 1; i <= 12; i++) {
            // Even ids go to health and odd ids to mind, so the count applies across categories.
            // Every post has a cached picture file.
            pictures[i] = storePostWithImage(i, i % 2 == 0 ? HEALTH : MIND, hoursAgo(20 - i), i == 1 ? "Y" : "N");
        }
        // A count of 5 keeps posts 8 to 12 plus bookmarked post 1: six rows. Post 7 is deleted
        // together with its picture file, while the pictures of kept posts 8 and 1 remain.
        WordPressTableUtility.QueryDBClearBlogPosts(app, 5);
        assertEquals(6, WordPressTableUtility.getNumberOfArticles(app));
        assertEquals(0, WordPressTableUtility.getRssTitleCountBookmarkInd(app, 7));
        assertFalse(pictures[7].exists());
        assertTrue(pictures[8].exists());
        assertTrue(pictures[1].exists());
    }

    @Test
    public void notificationsGroupByCategoryAndFollowTheSwitches() {
        // The first health post's notification opens DetailActivity. Its sound is Uri.EMPTY
        // because blogMsgNotificationSound was never set and defaults to off.
        Utility.sendNotification("First post", "Vibrant Writer", app, 99, 1, HEALTH);
        Notification one = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(DetailActivity.class.getName(), shadowOf(one.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(Uri.EMPTY, one.sound);

        // With the sound switch on, the second post gets a real sound. With two posts pending, the
        // notification shows a count and opens MainActivity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("blogMsgNotificationSound", true).apply();
        Utility.sendNotification("Second post", "Vibrant Writer", app, 99, 2, HEALTH);
        Notification two = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("2 new messages", two.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(two.contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(Uri.EMPTY.equals(two.sound));

        // After a message with an empty category, the first notification reads "3 messages",
        // counting posts and messages together.
        Utility.sendNotification("A message", "Vibrant Writer", app, 9999, 3, "");
        Notification mixed = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("3 messages", mixed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // With msgNotification off, a fourth message is not counted, and the text stays at "3
        // messages".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("msgNotification", false).apply();
        Utility.sendNotification("Muted message", "Vibrant Writer", app, 9999, 4, "");
        assertEquals("3 messages", shadowOf(notifications()).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Now minus the amount in the given Calendar field; a negative amount gives a future time.
     */
    private static Date ago(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, -amount);
        return calendar.getTime();
    }

    @Test
    public void relativeDatesNameTheLargestUnit() {
        // Null gives "Today". Thirty seconds rounds up to "1 minute ago", and 15 days counts in
        // whole weeks as "2 weeks ago". A future date falls back to the dd/MM/yy form.
        assertEquals("Today", Utility.setDateString(null));
        assertEquals("1 minute ago", Utility.setDateString(ago(Calendar.SECOND, 30)));
        assertEquals("5 mins ago", Utility.setDateString(ago(Calendar.MINUTE, 5)));
        assertEquals("3 hours ago", Utility.setDateString(ago(Calendar.HOUR_OF_DAY, 3)));
        assertEquals("3 days ago", Utility.setDateString(ago(Calendar.DAY_OF_MONTH, 3)));
        assertEquals("2 weeks ago", Utility.setDateString(ago(Calendar.DAY_OF_MONTH, 15)));
        assertEquals("3 months ago", Utility.setDateString(ago(Calendar.MONTH, 3)));
        assertEquals("3 years ago", Utility.setDateString(ago(Calendar.YEAR, 3)));
        Date tomorrow = ago(Calendar.DAY_OF_MONTH, -1);
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(tomorrow), Utility.setDateString(tomorrow));
    }

    @Test
    public void fastInternetIsWifiOrAFastMobileType() {
        // Wi-Fi from the harness counts as fast and so does LTE. EDGE is slow though still
        // connected, and no network is not fast.
        assertTrue(Utility.isFastInternet(app));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertTrue(Utility.isFastInternet(app));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertFalse(Utility.isFastInternet(app));
        assertTrue(Utility.isConnectingToInternet(app));
        network(-1, 0);
        assertFalse(Utility.isFastInternet(app));
    }
}
