/*
 * Builds one ViewPager page per tab, each a vertical RecyclerView of stored posts for the category
 * at that tab's position. instantiateItem looks up the category URL and starts a feed download
 * when the database has no posts for it and the device is online. It then queries again and fills
 * the list through PagerViewCursorAdapter, and a tapped row opens the post through detailIntent.
 * view, mRecyclerView and categoryUrl are overwritten on each instantiateItem call, so they refer
 * to the page built last, which is the list loadDataSetObserver scrolls. getPageTitle pads
 * category names with spaces to fit the screen width.
 */
package com.valbetia.vibrantwriter.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valbetia.vibrantwriter.DetailActivity;
import com.valbetia.vibrantwriter.MainActivity;
import com.valbetia.vibrantwriter.R;
import com.valbetia.vibrantwriter.database.wordpressDBUtil.CategoryTableUtitlity;
import com.valbetia.vibrantwriter.database.wordpressDBUtil.WordPressTableUtility;
import com.valbetia.vibrantwriter.utils.Rss.GetRssFeedsURL;
import com.valbetia.vibrantwriter.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class TabsPagerAdapter extends PagerAdapter {

    View view;
    private RecyclerView mRecyclerView;
    Activity activity;
    int noOfTabs;
    private ProgressBar progressBar;
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    private static final String TAG = "TabsPagerAdapter";
    String categoryUrl;
    ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
    /**
     * Counts onChanged calls from the observer registered in loadDataSetObserver; the count is
     * only written to the log.
     */
    private int DataSetObserverCount = 0;
    private int noOfRecordsInView = 10;
    private boolean loading = true;

    public TabsPagerAdapter(Activity activity, int noOfTabs) {

        this.activity = activity;
        this.noOfTabs = noOfTabs;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Cursor cursorGetAllArticles;
        view = activity.getLayoutInflater().inflate(R.layout.fragment_pager_view, container, false);
        mRecyclerView =
                (RecyclerView) view.findViewById(R.id.pagerRecyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.contentProgressBar);
        progressBar.setVisibility(View.GONE);

        mRecyclerView.setHasFixedSize(true);

        //Using LayoutManagerType as LinearLayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // The tab position selects the category row, whose URL keys both article queries below;
        // the cursor is closed once the URL is read.
        Cursor cursorGetCatId = CategoryTableUtitlity.getCategoryValues(activity, position);
        categoryUrl = CategoryTableUtitlity.getCategoryUrl(cursorGetCatId);
        if (cursorGetCatId != null) {
            cursorGetCatId.close();
        }

        cursorGetAllArticles = WordPressTableUtility.getRssArticles(activity, categoryUrl);

        // The feed is requested only when the category has no stored posts, its URL is known and
        // the device is connecting to the internet; the requery below runs straight after, on
        // whatever rows the table holds then.
        if (cursorGetAllArticles.getCount() <= 0) {
            if (categoryUrl != null) {
                if (Utility.isConnectingToInternet(activity)) {

                    // get the rss articles from server
                    new GetRssFeedsURL(activity).execute(categoryUrl);

                } // end of isconnecting to internet
            }
        }
        cursorGetAllArticles.close();

        // For the site's root URL the page queries getArticlesForAllPosts instead of filtering by
        // category URL.
        if ("http://www.blog-site.example/".equals(categoryUrl)) {
            cursorGetAllArticles = WordPressTableUtility.getArticlesForAllPosts(activity);
        } else
            cursorGetAllArticles = WordPressTableUtility.getRssArticles(activity, categoryUrl);
        PagerViewCursorAdapter adapter = new PagerViewCursorAdapter(activity, cursorGetAllArticles);
        // With no rows the list is hidden and is never given the adapter.
        if (adapter.getItemCount() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setAdapter(adapter);
        }

        adapter.setOnItemClickListener(new PagerViewCursorAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position, Cursor cursor) {
                // The cursor passed in is moved to the tapped row so that detailIntent reads that
                // row's columns.
                cursor.moveToFirst();

                cursor.moveToPosition(position);
                activity.startActivity(detailIntent(activity, cursor));

            }
        });

        adapter.notifyDataSetChanged();
        Log.d(TAG, "data displayed from database");
        // The page view itself is the key object, which isViewFromObject compares by identity and
        // destroyItem removes from the container.
        container.addView(view);
        return view;
    }

    /**
     * The observer is registered on this pager adapter, so it fires on each notifyDataSetChanged
     * here. The scroll is posted so it runs later on the UI thread, not inside the callback, and
     * it acts on whichever page instantiateItem built last.
     */
    void loadDataSetObserver(final PagerViewCursorAdapter adapter, int no_of_recods) {
        final int noOfRecordsinView = no_of_recods;
        registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                DataSetObserverCount = DataSetObserverCount + 1;
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.clearFocus();
                        Log.d(TAG, "checkfornewmessage" + DataSetObserverCount);
                        mRecyclerView.getLayoutManager().scrollToPosition(noOfRecordsinView);
                    }
                });
            }
        });
    }

    @Override
    public int getCount() {
        return noOfTabs;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return o == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int noOfWord = 0, space = 0, noOfSpace = 0;
        String categoryName = null;
        // System display metrics give the width in dp, and one title character is allowed per 10
        // dp: a 1080 px screen at density 3 is 360 dp, so noOfWord is 36, and with 4 tabs each
        // title's share is 9.
        int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        float density = Resources.getSystem().getDisplayMetrics().density;
        noOfWord = (int) (widthPixels / density) / 10;
        // With one tab or none, no category is looked up and the title returned is null.
        if (noOfTabs > 1) {
            space = noOfWord / noOfTabs;
            categoryName = CategoryTableUtitlity.getCategoryValuesName(activity, position);
            // Padding is added only when the name is shorter than its share and
            // getNameOfCategories is below the budget. Portrait adds 4, landscape adds 10, and any
            // other value pads with 0. For example, space 9, "News" and portrait give 9.
            if (categoryName.length() < space && (CategoryTableUtitlity.getNameOfCategories(activity) < noOfWord)) {

                if (MainActivity.getConfig() == Configuration.ORIENTATION_PORTRAIT) {
                    noOfSpace = space - categoryName.length() + 4;
                } else if (MainActivity.getConfig() == Configuration.ORIENTATION_LANDSCAPE) {
                    noOfSpace = space - categoryName.length() + 10;
                }

                categoryName = Utility.setSpace(categoryName, noOfSpace);
            }
        }
        Log.d(TAG, "categoryName" + categoryName);
        return categoryName;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * The intent that opens the post in the cursor's current row, as a tap on a row does.
     */
    public static Intent detailIntent(Activity activity, Cursor cursor) {
        // Each extra comes from the named column of the cursor's current row, so the caller must
        // position the cursor first; "Class" is always set to "Main".
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("title", cursor.getString(cursor.getColumnIndex("TITLE")));
        intent.putExtra("datetime", cursor.getString(cursor.getColumnIndex("POSTED_DATE")));
        intent.putExtra("imgURL", cursor.getString(cursor.getColumnIndex("IMG_URL")));
        intent.putExtra("postURL", cursor.getString(cursor.getColumnIndex("POST_URL")));
        intent.putExtra("author", cursor.getString(cursor.getColumnIndex("AUTHOR")));
        intent.putExtra("bookmarkValue", cursor.getString(cursor.getColumnIndex("BOOKMARK_IND")));
        intent.putExtra("description", cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
        intent.putExtra("catUrl", cursor.getString(cursor.getColumnIndex("CATEGORY_URL")));
        intent.putExtra("msgId", cursor.getString(cursor.getColumnIndex("MSG_ID")));
        intent.putExtra("Class", "Main");
        return intent;
    }
}
