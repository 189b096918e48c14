/*
 * Activity that shows the bookmarked posts in a vertical RecyclerView. onCreate sets up the
 * toolbar and list once. Each onResume builds a fresh adapter from the bookmarked-articles query
 * and attaches it. A tap turns the row's cursor into a detail intent through
 * TabsPagerAdapter.detailIntent and starts it.
 */
package com.valbetia.vibrantwriter;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.valbetia.vibrantwriter.adapters.BookmarkMessageAdapter;
import com.valbetia.vibrantwriter.adapters.TabsPagerAdapter;
import com.valbetia.vibrantwriter.database.wordpressDBUtil.WordPressTableUtility;

/**
 * Lists the bookmarked posts; a tap opens the post as a row of the main screen does.
 */
public class BookmarkedMessages extends AppCompatActivity {
    RecyclerView recyclerView;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarked_messages);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.bookmarked_messages));
        toolbar.setTitleTextAppearance(this, R.style.headerstyle);
        toolbar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));
        toolbar.setNavigationIcon(R.drawable.menu_back_arrow_white);
        // The toolbar arrow goes through onBackPressed, so it behaves exactly like the system back
        // key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.pagerRecyclerView);
        // Only the layout manager is set here; the adapter is attached in onResume, so the list
        // stays empty until the activity resumes.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queried again on every return, so a post un-bookmarked in DetailActivity leaves the list.
        BookmarkMessageAdapter adapter = new BookmarkMessageAdapter(this, WordPressTableUtility.getBookmarkedArticles(getApplicationContext()));
        adapter.setOnItemClickListener(new BookmarkMessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position, Cursor cursor) {
                // detailIntent reads its extras from the cursor the adapter hands back for the
                // tapped position, not from the view.
                startActivity(TabsPagerAdapter.detailIntent(BookmarkedMessages.this, cursor));
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
