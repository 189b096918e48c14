/*
 * Robolectric tests of the post detail screen and the comment screen, each running on AppHarness's
 * fresh application and stub servers. Each test builds DetailActivity from an intent like the main
 * screen sends, or from a notification's content intent. It then drives the toolbar menu or the
 * comment form. It checks the database, started activities, toasts and the comments the stub blog
 * received.
 */
package com.valbetia.vibrantwriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.valbetia.vibrantwriter.database.wordpressDBUtil.WordPressTableUtility;
import com.valbetia.vibrantwriter.stubs.StubServers;
import com.valbetia.vibrantwriter.utils.Rss.GetRssFeedsURL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppHarness {

    /**
     * Builds the extras a main-screen row sends: category, the id as a string, title, a date three
     * hours back, no image URL, link, author, bookmark flag and HTML body.
     */
    private Intent fromMainScreen(int id, String bookmark) {
        return new Intent(app, DetailActivity.class).putExtra("Class", "Main")
                .putExtra("catUrl", HEALTH).putExtra("msgId", String.valueOf(id))
                .putExtra("title", "Walking after meals").putExtra("datetime", hoursAgo(3))
                .putExtra("imgURL", (String) null).putExtra("postURL", ALL_POSTS + "?p=" + id)
                .putExtra("author", "Leena Das").putExtra("bookmarkValue", bookmark)
                .putExtra("description", "<p>A short walk.</p>");
    }

    /**
     * Runs the menu action for this id as a tap on the toolbar item would, with no visible menu
     * needed.
     */
    private static void menuItem(DetailActivity detail, int id) {
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void detailShowsPostSharesAndTogglesBookmark() {
        storePost(104, HEALTH, hoursAgo(3), "Walking after meals", "N");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, fromMainScreen(104, "N")).setup().get();
        assertEquals("Walking after meals", ((TextView) detail.findViewById(R.id.tvDetailTitle)).getText().toString());
        // Expects the author, two spaces, a bar, the relative date of the three-hour-old post, and
        // the hair_space string appended at the end.
        assertEquals("Leena Das  |  3 hours ago" + detail.getString(R.string.hair_space),
                ((TextView) detail.findViewById(R.id.tvDetailAuthorAndDate)).getText().toString());

        menuItem(detail, R.id.menu_item_share);
        // Share starts a chooser; the real share intent travels inside it as EXTRA_INTENT, and its
        // text must carry the post link.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(ALL_POSTS + "?p=104"));

        // Two taps flip the stored flag from N to Y and back; both results are read from the
        // database, not from the screen.
        menuItem(detail, R.id.bookmark);
        assertEquals("Y", WordPressTableUtility.getRssBookMarkInd(app, 104));
        menuItem(detail, R.id.bookmark);
        assertEquals("N", WordPressTableUtility.getRssBookMarkInd(app, 104));
    }

    @Test
    public void bookmarkingAPostNotStoredStoresIt() {
        // Post 555 was never stored, so the first bookmark tap has to insert its row (count 1) as
        // well as flag it.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, fromMainScreen(555, "N")).setup().get();
        menuItem(detail, R.id.bookmark);
        assertEquals(1, WordPressTableUtility.getRssTitleCountBookmarkInd(app, 555));
        assertEquals("Y", WordPressTableUtility.getRssBookMarkInd(app, 555));
        menuItem(detail, R.id.bookmark);
        assertEquals("N", WordPressTableUtility.getRssBookMarkInd(app, 555));
    }

    @Test
    public void commentItemOpensCommentScreenForThePost() {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, fromMainScreen(104, "N")).setup().get();
        menuItem(detail, R.id.comment);
        Intent comment = shadowOf(detail).getNextStartedActivity();
        assertEquals(SendCommentActivity.class.getName(), comment.getComponent().getClassName());
        // The id came in as the string "104" but must reach the comment screen as an int extra.
        assertEquals(104, comment.getIntExtra("postId", 0));
        assertEquals("Walking after meals", comment.getStringExtra("title"));
    }

    @Test
    public void singleNewPostNotificationOpensThatPost() {
        // Fetching the mind category is expected to notify about a single post. That
        // notification's intent opens DetailActivity directly, which shows the post. Back from
        // there starts MainActivity instead of leaving the app.
        GetRssFeedsURL fetch = new GetRssFeedsURL(app);
        fetch.execute(MIND);
        waitUntil(() -> fetch.getStatus() == android.os.AsyncTask.Status.FINISHED);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        assertEquals("The mind that wanders", ((TextView) detail.findViewById(R.id.tvDetailTitle)).getText().toString());
        detail.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the comment screen for a post id, fills the name, email and content fields, and taps
     * send.
     */
    private SendCommentActivity commentScreen(int postId, String name, String email, String content) {
        Intent intent = new Intent(app, SendCommentActivity.class).putExtra("postId", postId).putExtra("title", "Morning yoga");
        SendCommentActivity screen = Robolectric.buildActivity(SendCommentActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.input_name)).setText(name);
        ((EditText) screen.findViewById(R.id.input_email)).setText(email);
        ((EditText) screen.findViewById(R.id.input_content)).setText(content);
        screen.findViewById(R.id.btnSend).performClick();
        return screen;
    }

    @Test
    public void commentReachesTheBlogAsTyped() {
        commentScreen(101, "Asha Menon", "asha@example.com", "Nice post");
        // Sending is asynchronous, so the test waits for the success toast before reading what the
        // stub blog recorded.
        waitUntil(() -> "Your comment has been posted successfully. Awaiting moderation.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StubServers.comments.size());
        assertEquals("Nice post", StubServers.comments.get(0).get("content"));
        assertEquals("Asha Menon", StubServers.comments.get(0).get("name"));
        assertEquals("101", StubServers.comments.get(0).get("post_id"));
    }

    @Test
    public void commentNeedsEveryFieldAndAKnownPost() {
        // An email of only spaces counts as empty, so this attempt fails at once with a toast. The
        // second attempt uses post 999, which the stub does not know, and ends with "Post not
        // found.". Neither attempt adds to the stub's comment list.
        commentScreen(101, "Asha", "  ", "Nice post");
        assertEquals("Please fill all the required(*) fields", ShadowToast.getTextOfLatestToast());
        commentScreen(999, "Asha", "asha@example.com", "Nice post");
        waitUntil(() -> "Post not found.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StubServers.comments.isEmpty());
    }
}
