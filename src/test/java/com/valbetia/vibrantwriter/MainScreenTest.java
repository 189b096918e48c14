/*
 * Robolectric tests of the main screen and the screens it leads to: category tabs and their post
 * lists, bookmarks, search, drawer pages, deleting posts and notification switches. Each test
 * builds its fixtures through helpers inherited from AppHarness. It then builds activities with
 * Robolectric and checks views, the intents they start, database rows and notifications. Loopers
 * are idled after clicks and broadcasts because the screens post their updates to the main thread.
 * Background search fetches are awaited with waitUntil before the looper is idled again.
 */
package com.valbetia.vibrantwriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbetia.vibrantwriter.adapters.BookmarkMessageAdapter;
import com.valbetia.vibrantwriter.adapters.SearchArrayListAdapter;
import com.valbetia.vibrantwriter.database.DBHelper;
import com.valbetia.vibrantwriter.database.wordpressDBUtil.WordPressTableUtility;
import com.valbetia.vibrantwriter.services.OtherPreferenceIntentService;
import com.valbetia.vibrantwriter.utils.PostDetail;
import com.valbetia.vibrantwriter.utils.Search;
import com.valbetia.vibrantwriter.utils.Utility;
import com.valbetia.vibrantwriter.utils.Rss.GetRssFeedsSearchUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MainScreenTest extends AppHarness {

    /**
     * Finds the list of one pager page by the pager's child index, so it only works for pages the
     * pager has already created as child views.
     */
    private static RecyclerView page(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        return ((ViewGroup) pager.getChildAt(position)).findViewById(R.id.pagerRecyclerView);
    }

    /**
     * Reads the text of the TextView with that id inside one row; a wrong id or a view that is not
     * a TextView throws instead of failing an assertion.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Passes the menu item straight to the activity's listener, as a tap would, then idles the
     * main looper so any posted screen swap or started activity is done before the test checks it.
     */
    private static void drawerItem(MainActivity main, int id) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(id));
        ShadowLooper.idleMainLooper();
    }

    private Intent nextActivity() {
        // Each call removes and returns the next activity started through the application context,
        // or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void mainScreenListsEachCategoryAndOpensTappedPost() {
        // The two health posts differ only in age, so the row order below shows the list is sorted
        // newest first.
        storePost(1, HEALTH, hoursAgo(5), "Older health post", "N");
        storePost(2, HEALTH, hoursAgo(2), "Newer health post", "N");
        storePost(3, MIND, hoursAgo(1), "Mind post", "N");
        MainActivity main = openMain();

        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        // Tab text is padded with spaces, so it is trimmed before comparing.
        assertEquals("Vibrant Health", tabs.getTabAt(1).getText().toString().trim());
        RecyclerView health = page(main, 1);
        // Position 1 is the Vibrant Health tab; its two rows put the two-hour-old post above the
        // five-hour-old one, and the date shows as relative text.
        assertEquals(2, health.getChildCount());
        assertEquals("Newer health post", text(health.getChildAt(0), R.id.tvTitle));
        assertEquals("Asha", text(health.getChildAt(0), R.id.tvAuthor));
        assertEquals("2 hours ago", text(health.getChildAt(0), R.id.tvDate));
        // The All Posts tab lists the posts of every category.
        RecyclerView all = page(main, 0);
        // Three rows with the one-hour-old Mind post on top, so All Posts is also newest first.
        assertEquals(3, all.getChildCount());
        assertEquals("Mind post", text(all.getChildAt(0), R.id.tvTitle));

        // Tapping a row starts DetailActivity with the title, category URL and post id as extras;
        // the id travels as the string "2", and Class names the calling screen.
        health.getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Main", detail.getStringExtra("Class"));
        assertEquals("Newer health post", detail.getStringExtra("title"));
        assertEquals(HEALTH, detail.getStringExtra("catUrl"));
        assertEquals("2", detail.getStringExtra("msgId"));
    }

    @Test
    public void tabTitlesArePaddedToShareTheScreenWidth() {
        // setSpace puts n spaces on each side: three letters with n = 2 give seven characters.
        assertEquals("  Art  ", Utility.setSpace("Art", 2));
        // Keeping only the category rows with ID 0 and 1 leaves two tabs, each getting half the
        // width.
        DBHelper.getInstance(app).getWritableDatabase().execSQL("DELETE FROM WORDPRESS_CATEGORY_TABLE WHERE ID > 1");
        MainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // 320 dp wide gives 32 characters, 16 a tab; portrait pads 16 - length + 4 each side.
        assertEquals(Utility.setSpace("All Posts", 11), tabs.getTabAt(0).getText().toString());
        // Tracing the rule: All Posts has 9 characters, so 16 - 9 + 4 = 11 spaces each side;
        // Vibrant Health has 14, so 16 - 14 + 4 = 6.
        assertEquals(Utility.setSpace("Vibrant Health", 6), tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void tabStripComesBackWhenASecondCategoryArrives() {
        // With only the row with ID 0 left, the tab strip is hidden.
        DBHelper.getInstance(app).getWritableDatabase().execSQL("DELETE FROM WORDPRESS_CATEGORY_TABLE WHERE ID > 0");
        MainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(View.GONE, tabs.getVisibility());

        DBHelper.getInstance(app).getWritableDatabase().execSQL("INSERT INTO WORDPRESS_CATEGORY_TABLE(ID, CATEGORY_ID, CATEGORY_URL, CATEGORY_NAME) VALUES(1, 475, ?, 'Vibrant Health')", new Object[]{HEALTH});
        // The inserted row reaches the screen only after the newPostMessage broadcast makes it
        // reload; idling the looper delivers that broadcast.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("newPostMessage"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
    }

    @Test
    public void drawerScreenStaysWhenPostsArriveOrTheScreenTurns() {
        MainActivity main = openMain();
        // The About page replaces the tab area: container is shown and coordinatorLayout is
        // hidden, and a new-post broadcast must not bring the tabs back.
        drawerItem(main, R.id.nav_about);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("newPostMessage"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.coordinatorLayout).getVisibility());

        // The current configuration is copied with only the orientation changed, so all other
        // fields stay as they were.
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // MainActivity handles orientation changes itself, so the system calls this directly.
        main.onConfigurationChanged(landscape);
        assertEquals(View.VISIBLE, main.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.coordinatorLayout).getVisibility());

        // Back from a drawer page returns to the tab area instead of leaving the activity.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.coordinatorLayout).getVisibility());
    }

    @Test
    public void bookmarksListFollowsChangesAndOpensPost() throws IOException {
        // Two bookmarked posts (Y) from different categories and one post that is not bookmarked.
        storePost(1, HEALTH, hoursAgo(3), "Kept for later", "Y");
        storePost(2, MIND, hoursAgo(2), "Also kept", "Y");
        storePost(3, HEALTH, hoursAgo(1), "Not kept", "N");
        MainActivity main = openMain();
        // The toolbar item starts BookmarkedMessages; the captured intent is replayed into a
        // separately built activity so the test can drive it.
        shadowOf(main).clickMenuItem(R.id.bookmarked_messages);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BookmarkedMessages.class.getName(), open.getComponent().getClassName());

        ActivityController<BookmarkedMessages> controller = Robolectric.buildActivity(BookmarkedMessages.class, open).setup();
        RecyclerView list = controller.get().findViewById(R.id.pagerRecyclerView);
        // Only the Y posts are listed, newest first.
        assertEquals(2, list.getChildCount());
        assertEquals("Also kept", text(list.getChildAt(0), R.id.tvTitle));
        // Row 1 is the older bookmark; its detail intent still names Main as the calling class.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("Kept for later", detail.getStringExtra("title"));
        assertEquals("Main", detail.getStringExtra("Class"));

        // The table change alone does not touch the list; pause and resume make it query again, so
        // it drops to one row.
        WordPressTableUtility.Update_Rss_Bookmark_Ind(app, "N", 2);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getChildCount());
        assertEquals("Kept for later", text(list.getChildAt(0), R.id.tvTitle));

        // A recycled row keeps no picture of the bookmark it showed before.
        storePostWithImage(4, MIND, hoursAgo(4), "Y");
        // Post 4 is four hours old, so it sorts after post 1 and sits at position 1.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        BookmarkMessageAdapter adapter = (BookmarkMessageAdapter) list.getAdapter();
        // One holder is bound first to post 4, which has an image, and then to post 1, so the
        // second bind must clear the controller the first one set.
        BookmarkMessageAdapter.CursorListRowHolder row = adapter.onCreateViewHolder(list, 0);
        SimpleDraweeView image = row.itemView.findViewById(R.id.ivImage);
        adapter.onBindViewHolder(row, 1);
        assertEquals("Post 4", text(row.itemView, R.id.tvTitle));
        assertTrue(image.hasController());
        adapter.onBindViewHolder(row, 0);
        assertNull(image.getController());
    }

    /**
     * Opens the main screen, sets Wi-Fi through the harness and submits the query in the toolbar
     * SearchView. Submitting starts Search with the query as the Query extra, which is then built
     * and returned. Each call builds a fresh MainActivity.
     */
    private Search submitSearch(String query) {
        MainActivity main = openMain();
        network(ConnectivityManager.TYPE_WIFI, 0);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        searchView.setQuery(query, true);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(query, search.getStringExtra("Query"));
        return Robolectric.buildActivity(Search.class, search).setup().get();
    }

    @Test
    public void searchListsMatchingPostsAndOpensOne() {
        Search search = submitSearch("yoga");
        // The fetch runs off the main thread and fills the static list in GetRssFeedsSearchUrl;
        // the test waits for both results there, then idles the looper so the step that shows them
        // runs.
        waitUntil(() -> GetRssFeedsSearchUrl.getPostlist().size() == 2);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        RecyclerView results = search.findViewById(R.id.pagerRecyclerView);
        assertEquals(2, results.getChildCount());
        assertEquals("Morning yoga for busy people", text(results.getChildAt(0), R.id.tvTitle));

        // The second result opens DetailActivity with Class set to Search, and that activity shows
        // the result's title.
        results.getChildAt(1).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals("Search", open.getStringExtra("Class"));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        assertEquals("Review: a week of yoga classes", ((TextView) detail.findViewById(R.id.tvDetailTitle)).getText().toString());
    }

    @Test
    public void searchWithoutResultsOffersTryAgain() {
        // A query with no matches ends with the try-again button shown next to the no-results
        // message.
        Search search = submitSearch("zebra");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitUntil(() -> search.findViewById(R.id.tryAgain).getVisibility() == View.VISIBLE);
        assertEquals("Sorry!!! No search found", text(search, R.id.search_message));
    }

    /**
     * Reads a view directly from the Search activity rather than from a list row.
     */
    private static String text(Search search, int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }

    @Test
    public void aLaterSearchShowsOnlyItsOwnResultsEvenWhenTheyArriveLate() {
        Locale before = Locale.getDefault();
        // French stays the default locale for the whole test and is restored in finally, so later
        // tests keep their locale even if an assertion fails.
        Locale.setDefault(Locale.FRENCH);
        try {
            submitSearch("yoga");
            // The first search must finish first, so its two results are already in the static
            // list when the second search starts.
            waitUntil(() -> GetRssFeedsSearchUrl.getPostlist().size() == 2);

            // The next search's fetch waits behind other work until after the first check.
            CountDownLatch busy = new CountDownLatch(1);
            // A task blocked on the latch holds AsyncTask's serial executor, which runs one task
            // at a time, so a fetch queued behind it cannot run until countDown.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            });
            Search search = submitSearch("home");
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            // Read while the fetch is still blocked: the screen must show the no-results message,
            // not the earlier search's two results left in the static list.
            String firstCheck = text(search, R.id.search_message);
            // The latch is released before asserting, so a failed assertion cannot leave the
            // executor blocked for later tests.
            busy.countDown();
            assertEquals("Sorry!!! No search found", firstCheck);
            RecyclerView results = search.findViewById(R.id.pagerRecyclerView);
            // Each poll idles the looper so the late results can reach the list; polling stops
            // once both results for home are shown.
            waitUntil(() -> {
                ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
                return results.getChildCount() == 2;
            });
            assertEquals("A tidy room, a tidy head", text(results.getChildAt(0), R.id.tvTitle));
            for (PostDetail post : SearchArrayListAdapter.getPostDetails()) {
                // Each result carries exactly one category name.
                assertEquals(1, post.getCat_name().size());
            }
            // The second result has no image URL, and the recycled-row check below relies on that.
            assertNull(SearchArrayListAdapter.getPostDetails().get(1).getImage_url());

            // A recycled row bound to the post without a picture keeps none of the previous one's.
            SearchArrayListAdapter adapter = (SearchArrayListAdapter) results.getAdapter();
            // One holder is bound first to the result with a picture and then to the one without,
            // so the picture must not carry over.
            SearchArrayListAdapter.ArrayListSearchRowHolder row = adapter.onCreateViewHolder(results, 0);
            SimpleDraweeView image = row.itemView.findViewById(R.id.ivImage);
            adapter.onBindViewHolder(row, 0);
            assertTrue(image.hasController());
            adapter.onBindViewHolder(row, 1);
            assertNull(image.getController());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void searchTryAgainFetchesOnceOnline() {
        openMain();
        // No network state was set before this activity was built, so the search shows the
        // no-internet message instead of fetching.
        Search search = Robolectric.buildActivity(Search.class, new Intent(app, Search.class).putExtra("Query", "yoga")).setup().get();
        assertEquals("No Internet!!!", text(search, R.id.search_message));
        network(ConnectivityManager.TYPE_WIFI, 0);
        // With Wi-Fi on, try again starts the fetch that fills the list with the two results.
        search.findViewById(R.id.tryAgain).performClick();
        waitUntil(() -> GetRssFeedsSearchUrl.getPostlist().size() == 2);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(2, ((RecyclerView) search.findViewById(R.id.pagerRecyclerView)).getChildCount());
    }

    @Test
    public void drawerWebPagesOpenInAppOnlyWhenOnline() {
        MainActivity main = openMain();
        // Offline, the website item starts nothing and shows a toast instead.
        drawerItem(main, R.id.nav_website);
        assertNull(nextActivity());
        assertEquals("Connect to internet and try again", ShadowToast.getTextOfLatestToast());

        network(ConnectivityManager.TYPE_WIFI, 0);
        // Online, contact us starts OpenWebsite; the intent is replayed into a built activity
        // whose WebView loads the page and whose title is checked.
        drawerItem(main, R.id.nav_contact_us);
        Intent page = nextActivity();
        OpenWebsite website = Robolectric.buildActivity(OpenWebsite.class, page).setup().get();
        WebView webView = website.findViewById(R.id.WvOpenWebsite);
        assertEquals("http://www.blog.example/contact-us/", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Contact Us", website.getTitle().toString());
    }

    @Test
    public void shareRateAndCreatedByLeaveTheApp() {
        MainActivity main = openMain();
        // Share goes through a chooser wrapping an intent whose text contains the store link for
        // the package.
        drawerItem(main, R.id.nav_share);
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.valbetia.vibrantwriter"));

        // Created-by starts a VIEW intent on the URL held in about_string_4.
        drawerItem(main, R.id.nav_createdby_name);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(main.getString(R.string.about_string_4), browser.getDataString());

        // With checkActivities on, Robolectric throws for intents that no activity resolves, so
        // the market intent fails and the rate item shows its toast.
        shadowOf(app).checkActivities(true);
        drawerItem(main, R.id.nav_rate);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionAndTexts() {
        MainActivity main = openMain();
        drawerItem(main, R.id.nav_about);
        assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.version)).getText().toString());
        assertEquals(main.getString(R.string.about_string_1), ((TextView) main.findViewById(R.id.tvHeading)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.tvURL)).getText().toString().contains("www.blog-site.example"));
    }

    @Test
    public void deletingAllPostsKeepsBookmarksAndTheirImages() throws IOException {
        // Three posts with image files, of which only post 3 is bookmarked.
        File plainImage = storePostWithImage(1, HEALTH, hoursAgo(3), "N");
        storePostWithImage(2, MIND, hoursAgo(2), "N");
        File keptImage = storePostWithImage(3, HEALTH, hoursAgo(1), "Y");
        MainActivity main = openMain();
        drawerItem(main, R.id.nav_delete_messages);
        // Choosing All Messages, pressing clear and confirming the dialog queues the delete as a
        // service start, which is run by hand below.
        main.findViewById(R.id.All_Messages).performClick();
        main.findViewById(R.id.clear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent delete;
        // Other services may have been started earlier, so intents are popped until the
        // OtherPreferenceIntentService one turns up; if none is left, delete is null and the loop
        // throws.
        do {
            delete = shadowOf(app).getNextStartedService();
        } while (!OtherPreferenceIntentService.class.getName().equals(delete.getComponent().getClassName()));
        assertEquals(0, delete.getIntExtra("noOfMessages", -1));
        // Running the service does the delete: only the bookmarked post is left, and of the image
        // files only its one remains.
        runService(OtherPreferenceIntentService.class, delete);
        assertEquals(1, WordPressTableUtility.getNumberOfArticles(app));
        assertEquals("Y", WordPressTableUtility.getRssBookMarkInd(app, 3));
        assertFalse(plainImage.exists());
        assertTrue(keptImage.exists());
    }

    @Test
    public void blogNotificationSwitchStopsNewPostNotifications() {
        MainActivity main = openMain();
        drawerItem(main, R.id.nav_manage_notifications);
        Switch blog = main.findViewById(R.id.switchBlogNotification);
        // Defaults: both notification switches are on and both sound switches are off.
        assertTrue(blog.isChecked());
        assertFalse(((Switch) main.findViewById(R.id.switchBlogNotificationSound)).isChecked());
        assertTrue(((Switch) main.findViewById(R.id.switchMsgNotification)).isChecked());
        assertFalse(((Switch) main.findViewById(R.id.switchMsgNotificationSound)).isChecked());

        // Turning the blog switch off writes false to blogMsgNotification. A later post
        // notification with a category URL then shows nothing. A message notification with an
        // empty category still shows, so the switch gates one but not the other.
        blog.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("blogMsgNotification", true));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Utility.sendNotification("A new post", "Vibrant Writer", app, 99, 5, HEALTH);
        assertEquals(0, shadowOf(notifications).size());
        Utility.sendNotification("A message", "Vibrant Writer", app, 9999, 6, "");
        assertEquals(1, shadowOf(notifications).size());
    }
}
