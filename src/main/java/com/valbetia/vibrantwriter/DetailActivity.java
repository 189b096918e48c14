/*
 * Shows one blog post: a parallax header image, title, author and date, and the HTML body in a
 * WebView, with menu actions to share, comment and bookmark. onCreate fills the post fields from
 * one of three sources, chosen by the "Class" extra: the static search result list, the intent
 * extras, or a database cursor. The options-menu handlers then read those same fields. The
 * bookmark item flips a "Y"/"N" flag, either by updating the post's existing row or by inserting
 * the whole post. Scroll callbacks fade in the toolbar and move the header image as the content
 * scrolls.
 */
package com.valbetia.vibrantwriter;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valbetia.vibrantwriter.adapters.SearchArrayListAdapter;
import com.valbetia.vibrantwriter.database.wordpressDBUtil.CategoryTableUtitlity;
import com.valbetia.vibrantwriter.database.wordpressDBUtil.WordPressTableUtility;
import com.valbetia.vibrantwriter.utils.Utility;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings({"ResourceType", "deprecation"})
public class DetailActivity extends AppCompatActivity implements ObservableScrollViewCallbacks {
    private final static String TAG = "DetailActivity";
    String catName, catUrl, datetime;
    int msgId, img_pid;
    String imgURL, postURL, title, description,
            bookmarkValue, author, FromClass;
    private ObservableScrollView mScrollView;
    TextView tvDetailTitle, tvDetailAuthorAndDate, tvDetailDescription;
    WebView wvDetailDescription;
    // Header image height in pixels; the scroll distance at which the toolbar becomes fully opaque
    // and its title appears.
    private int mParallaxImageHeight;
    private Toolbar mToolbar;
    private View mToolbarView;
    private SimpleDraweeView mImageView;
    private Menu menu;
    MenuItem bookmark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialized before setContentView because the layout inflates a
        // SimpleDraweeView, which needs Fresco ready at inflation time.
        Fresco.initialize(getBaseContext());
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        setContentView(R.layout.activity_detail);
        Typeface Roboto_Light = Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Light.ttf");
        Typeface Roboto_Medium = Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Medium.ttf");
        FromClass = getIntent().getStringExtra("Class");
        Log.d(TAG,"FromClass="+FromClass);
        //Banner Ad

        AdView mAdView = (AdView) findViewById(R.id.adViewDetail);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("A74BB8971FA3D01D2AB49C1B0D0FAC3E")
                .build();
        mAdView.loadAd(adRequest);

        //For Toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mImageView = (SimpleDraweeView) findViewById(R.id.ivDetailImage);
        mToolbarView = findViewById(R.id.toolbar);
        // The toolbar starts fully transparent (alpha 0) over the image; onScrollChanged raises
        // the alpha as the user scrolls.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.ToolBarBackground)));
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);
        tvDetailTitle = (TextView) findViewById(R.id.tvDetailTitle);
        tvDetailAuthorAndDate = (TextView) findViewById(R.id.tvDetailAuthorAndDate);
        wvDetailDescription = (WebView) findViewById(R.id.tvDetailDescription);

        // Search results are read from the adapter's static post list at the index passed in the
        // "Postion" extra, not from extras.
        if ("Search".equals(FromClass)) {
            int postion = getIntent().getIntExtra("Postion",-1);
            ArrayList<String> catNameFromSearch = SearchArrayListAdapter.getPostDetails().get(postion).getCat_name();
            ArrayList<String> catNameCategoryDb = CategoryTableUtitlity.getNameofAllCategories(getApplicationContext());
            // Each search category name is compared case-insensitively against all stored category
            // names. The break leaves only the inner loop, so when several names match, the last
            // match sets catUrl.
            for (int i = 0 ; i < catNameFromSearch.size() ; i++){
                for (int j = 0 ; j < catNameCategoryDb.size() ; j++){
                    if (catNameFromSearch.get(i).equalsIgnoreCase(catNameCategoryDb.get(j))){
                        // look up the category url by the matching category name
                        catUrl = CategoryTableUtitlity.getCategoryUrlFromName(getApplicationContext(),catNameFromSearch.get(i));
                        break;
                    }
                }
            }
            // With no match, catUrl falls back to "Default" so it is non-null when the post is
            // later inserted as a bookmark.
            if (catUrl == null){
                catUrl = "Default";
            }
            msgId = SearchArrayListAdapter.getPostDetails().get(postion).getMsgId();
            title = SearchArrayListAdapter.getPostDetails().get(postion).getTitle();
            datetime = SearchArrayListAdapter.getPostDetails().get(postion).getDate();
            imgURL = SearchArrayListAdapter.getPostDetails().get(postion).getImage_url();
            postURL = SearchArrayListAdapter.getPostDetails().get(postion).getUrl();
            author = SearchArrayListAdapter.getPostDetails().get(postion).getAuthor_name();
            description = SearchArrayListAdapter.getPostDetails().get(postion).getContent();
            // The stored bookmark flag is used only when a row for this msgId already exists;
            // otherwise the post counts as not bookmarked.
            if (WordPressTableUtility.getRssTitleCountBookmarkInd(getApplicationContext(),msgId) > 0){
                bookmarkValue = WordPressTableUtility.getRssBookMarkInd(getApplicationContext(),msgId);
            }else {
                bookmarkValue = "N";
            }
        }
        //from the main activity
        if ("Main".equals(FromClass)) {
            catUrl = getIntent().getStringExtra("catUrl");
            // The main screen sends msgId as a String extra, so it is parsed here; a non-numeric
            // value throws NumberFormatException.
            msgId = Integer.parseInt(getIntent().getStringExtra("msgId"));
            title = getIntent().getStringExtra("title");
            datetime = getIntent().getStringExtra("datetime");
            imgURL = getIntent().getStringExtra("imgURL");
            postURL = getIntent().getStringExtra("postURL");
            author = getIntent().getStringExtra("author");
            bookmarkValue = getIntent().getStringExtra("bookmarkValue");
            description = getIntent().getStringExtra("description");
        }
        /** From the Notifications adapter  */
        if ("Notification".equals(FromClass)) {
            catUrl = getIntent().getStringExtra("catUrl");
            // Notifications send msgId as an int extra (default -1), and every other field is read
            // from the stored row for msgId and catUrl.
            msgId = getIntent().getIntExtra("msgId", -1);
            Cursor cursor = WordPressTableUtility.getRssMessageValues(getApplicationContext(), msgId, catUrl);
            title = cursor.getString(cursor.getColumnIndex("TITLE"));
            datetime = cursor.getString(cursor.getColumnIndex("POSTED_DATE"));
            imgURL = cursor.getString(cursor.getColumnIndex("IMG_URL"));
            postURL = cursor.getString(cursor.getColumnIndex("POST_URL"));
            author = cursor.getString(cursor.getColumnIndex("AUTHOR"));
            bookmarkValue = cursor.getString(cursor.getColumnIndex("BOOKMARK_IND"));
            description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
            // The cursor is closed right after its columns are copied into the fields.
            cursor.close();
        }

        // Clears the ActionBar title and sets the back navigation icon.
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationIcon(R.drawable.menu_back_arrow_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //for the description
        try {
            // Only the first "display: block" becomes "display: none", and only the first
            // self-closing img tag is removed, matched lazily up to its first "/>". Every "Add a
            // Comment" string is removed. Any exception, including a null description, is logged
            // and the text is kept as it was.
            description = description.replaceFirst("display: block", "display: none");
            description = description.replaceFirst("<img .*?/>", "");
            Log.d(TAG, "AAAA" + description);
            description = description.replace("Add a Comment", "");
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        String dateString = datetime;
        // Dates are expected in the form "2016-05-04 13:20:00". If parsing fails, date stays null
        // and null is passed to Utility.setDateString.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(dateString);
            Log.d("date = ", " " + date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //here add typeface
        tvDetailTitle.setTypeface(Roboto_Medium, Typeface.NORMAL);
        tvDetailTitle.setText(Html.fromHtml(title));
        tvDetailAuthorAndDate.setTypeface(Roboto_Light, Typeface.NORMAL);
        // Sets the String of the TextView for date and author
        tvDetailAuthorAndDate.setText(author + "  " + "|" + "  " + Utility.setDateString(date) + getResources().getString(R.string.hair_space));

        //for webview
        WebSettings websetting = wvDetailDescription.getSettings();
        websetting.setDefaultTextEncodingName("utf-8");
        // A fixed mobile browser user-agent string is sent with requests made from the WebView.
        String userAgent = "Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
        websetting.setJavaScriptEnabled(true);
        websetting.setLoadWithOverviewMode(true);
        websetting.setUserAgentString(userAgent);
        // The body is wrapped in the header, style and footer string resources to form one HTML
        // page, loaded as UTF-8 data.
        description = getString(R.string.html_header) + getString(R.string.style_remove_space) + description + getString(R.string.html_footer);
        wvDetailDescription.loadData(description, "text/html; charset=UTF-8", null);

        // Loads the header image from storage or the network.
        if (imgURL != null) {
            // URLs of five characters or fewer leave the image view untouched, with no grey
            // fallback.
            if (imgURL.length() > 5) {
                String sanitizedUrl = imgURL.replace('/', 'a');
                String ImgName = "img" + sanitizedUrl;
                Log.d(TAG, "ImgName" + ImgName);
                /*
                 * check if the image already exist
                 * */
                if (Utility.isfileExist(getApplicationContext(), ImgName)) {
                    try {
                        File ImgFile;
                        // The file is checked again under the app's files directory; if it is
                        // missing there, a grey background is shown instead.
                        ImgFile = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + ImgName);
                        if (ImgFile.exists()) {
                            Log.d(TAG, "File_path" + ImgFile.getAbsolutePath());
                            Uri imageUri = Uri.fromFile(ImgFile);
                            mImageView.setImageURI(imageUri);
                        } else {
                            mImageView.setBackgroundColor(getResources().getColor(R.color.Grey300));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "error occurred while checking the file");
                    }
                    Log.d(TAG, "fetching from storage fileExist");
                } else if (Utility.isFastInternet(getApplicationContext())) {
                    Uri imageUri = Uri.parse(imgURL);
                    mImageView.setImageURI(imageUri);
                    Utility.callFresco(imageUri, getApplicationContext(), imgURL);
                    Log.d(TAG, "Saving_file_from CommunityJsonAdapter");
                }
            }
        } else {
            mImageView.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.Grey300));
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, back opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP
        // and finishes this screen, so the user lands on the main list instead of leaving the app.
        if ("Notification".equals(FromClass)) {
            Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Inflates menu from menu_detail_activity.xml.
        getMenuInflater().inflate(R.menu.menu_detail_activity, menu);
        bookmark = menu.findItem(R.id.bookmark);
        Log.d(TAG, "bookmark" + bookmarkValue);
        if (bookmarkValue.equals("Y")) {
            bookmark.setIcon(R.drawable.menu_bookmark_fill_white);
        }
        if (bookmarkValue.equals("N")) {
            bookmark.setIcon(R.drawable.menu_bookmark_white);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items.
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_item_share:
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is two newlines, the post URL, two newlines, then "-via <app
                // name> app".
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n" + postURL  + "\n\n" + "-via " + getResources().getString(R.string.app_name) + " app");
                Intent sharingfinalintent = Intent.createChooser(sharingIntent, "Share via");
                // FLAG_ACTIVITY_NEW_TASK is set on the chooser intent before it starts.
                sharingfinalintent.setFlags(sharingfinalintent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(sharingfinalintent);
                break;
            case R.id.comment:
                Intent commentIntent = new Intent(this, SendCommentActivity.class);
                // The comment screen receives the numeric post id and the title.
                commentIntent.putExtra("postId", msgId);
                commentIntent.putExtra("title", title);
                startActivity(commentIntent);
                break;
            case R.id.bookmark:
                // A "Y" flag is cleared and any other value is set to "Y". If a row for msgId
                // exists, the update's return value becomes the new flag. Otherwise the whole post
                // is inserted with the new flag.
                if (bookmarkValue.equals("Y")) {
                    int count = WordPressTableUtility.getRssTitleCountBookmarkInd(getApplicationContext(),msgId);
                    if (count > 0) {
                        bookmarkValue = WordPressTableUtility.Update_Rss_Bookmark_Ind(getApplicationContext(), "N",msgId);
                        item.setIcon(R.drawable.menu_bookmark_white);
                        Log.d(TAG, "value present in database N ");

                    } else {
                        boolean check = WordPressTableUtility.insertRssArticle(getApplicationContext(), author,
                                datetime, title, imgURL, postURL, description, "N",catUrl,msgId);
                        if (check) {
                            bookmarkValue = "N";
                            item.setIcon(R.drawable.menu_bookmark_white);
                            // After a successful insert, a local "newPostMessage" broadcast tells
                            // other screens that the table has a new row. A failed insert leaves
                            // the flag and icon unchanged.
                            Intent newPostMessageIntent = new Intent("newPostMessage");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(newPostMessageIntent);
                            Log.d(TAG, "value not present in database N");
                        }
                    }
                } else {
                    int count = WordPressTableUtility.getRssTitleCountBookmarkInd(getApplicationContext(),msgId);
                    if (count > 0) {
                        bookmarkValue = WordPressTableUtility.Update_Rss_Bookmark_Ind(getApplicationContext(), "Y",msgId);
                        item.setIcon(R.drawable.menu_bookmark_fill_white);
                        Log.d(TAG, "value present in database Y");
                    } else {
                        boolean check = WordPressTableUtility.insertRssArticle(getApplicationContext(), author,
                                datetime, title, imgURL, postURL, description, "Y",catUrl,msgId);
                        if (check) {
                            bookmarkValue = "Y";
                            item.setIcon(R.drawable.menu_bookmark_fill_white);
                            Intent newPostMessageIntent = new Intent("newPostMessage");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(newPostMessageIntent);
                            Log.d(TAG, "value not present in database Y");
                        }
                    }

                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = getResources().getColor(R.color.ToolBarBackground);
        float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        ViewHelper.setTranslationY(mImageView, scrollY / 2);
        if (scrollY >= mParallaxImageHeight) {
            mToolbar.setTitleTextColor(Color.WHITE);
            mToolbar.setTitle(Html.fromHtml(title));
        } else {
            mToolbar.setTitle("");
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The callback is replayed with the restored scroll position so the toolbar colour, image
        // offset and title match it.
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }
}
