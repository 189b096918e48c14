/*
 * Shows search results for the "Query" intent extra: each resume, and each tap of the retry
 * button, starts an asynchronous RSS search task, and setLayout checks the result list ten seconds
 * later. The task reports back through OnPostDetailsListener, which swaps the postDetails field
 * and queues another check. A non-empty list fills the RecyclerView, where a tapped item opens
 * DetailActivity at that position; an empty one shows a message and the retry button.
 */
package com.valbetia.vibrantwriter.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valbetia.vibrantwriter.DetailActivity;
import com.valbetia.vibrantwriter.R;
import com.valbetia.vibrantwriter.adapters.SearchArrayListAdapter;
import com.valbetia.vibrantwriter.utils.Rss.GetRssFeedsSearchUrl;
import com.valbetia.vibrantwriter.utils.Rss.OnPostDetailsListener;

import java.util.ArrayList;

public class Search extends AppCompatActivity implements OnPostDetailsListener {
    /**
     * Replaced by setLayout and onPostDetailsCompleted and cleared on resume and back; the delayed
     * check reads whichever list the field holds when it runs.
     */
    ArrayList<PostDetail> postDetails = new ArrayList<>();

    RecyclerView recyclerView;
    ProgressBar mProgressBar;
    String query;
    TextView textView;
    Button button;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.pagerRecyclerView);
        textView = (TextView) findViewById(R.id.search_message);
        button = (Button) findViewById(R.id.tryAgain);

        //Setting custom toolbar
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.search));
        toolbar.setTitleTextAppearance(this, R.style.headerstyle);
        toolbar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));
        toolbar.setNavigationIcon(R.drawable.menu_back_arrow_white);

        // Back navigation
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView.setHasFixedSize(true);

        // Null when the starting intent has no "Query" extra; onResume then starts no search task
        // but still runs setLayout.
        query = getIntent().getStringExtra("Query");
        mProgressBar.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        textView.setText("Please Wait !!!");
        button.setVisibility(View.GONE);

        Log.d("RSS Feed", "http://www.blog-site.example/?s=" + query + "&feed=rss2");

        // Repeats onResume's work without its connectivity check: restores the waiting state,
        // restarts the search task and queues a fresh check.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(ProgressBar.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                textView.setText("Please Wait ...Trying Again !!!");
                button.setVisibility(View.GONE);

                new GetRssFeedsSearchUrl(Search.this).execute(query);
                setLayout();

            }
        });


    }

    public void setLayout() {
        try {
            // The task runs asynchronously, so the list it returns now can still be empty; the
            // result is judged only when the delayed check runs.
            postDetails = GetRssFeedsSearchUrl.getPostlist();
            // The check runs on the main thread 10000 ms later through the progress bar's handler;
            // each call queues its own check, so a resume followed by a completed task gives two
            // checks.
            mProgressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // postDetails is read when the runnable runs, not when it was queued, so a
                    // list delivered by onPostDetailsCompleted in the meantime is the one shown.
                    if (!postDetails.isEmpty()) {

                        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(layoutManager);

                        mProgressBar.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        button.setVisibility(View.GONE);

                        SearchArrayListAdapter adapter = new SearchArrayListAdapter(getBaseContext(), postDetails);
                        recyclerView.setAdapter(adapter);
                        adapter.setOnItemClickListener(new SearchArrayListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View itemView, int position) {
                                Intent intent = new Intent(getBaseContext(), DetailActivity.class);
                                intent.putExtra("Class", "Search");
                                // Only the position and Class=Search are passed; the key is
                                // spelled "Postion", and the receiving activity must read that
                                // exact key.
                                intent.putExtra("Postion", position);
                                startActivity(intent);
                            }
                        });
                    } else {
                        textView.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        textView.setText("Sorry!!! No search found");
                        button.setVisibility(View.VISIBLE);
                    }

                }
            }, 10000);

        } catch (Exception e) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("Slow Internet!!!");
            button.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // clear() empties the list object the field holds, so any other holder of that same object
        // sees it empty as well.
        postDetails.clear();
        // Without a connection no task or check is queued; the retry button then starts one
        // without checking connectivity again.
        if (Utility.isConnectingToInternet(getBaseContext())) {
            if (query != null) new GetRssFeedsSearchUrl(this).execute(query);
            setLayout();
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText("No Internet!!!");
            button.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        postDetails.clear();
        super.onBackPressed();
    }

    @Override
    public void onPostDetailsCompleted(ArrayList<PostDetail> postlist) {
        // The new list replaces the field, so a check still pending from an earlier setLayout call
        // also shows these results.
        postDetails = postlist;
        // Results that come after the first check are shown by a check of their own.
        setLayout();
    }

    @Override
    public void onPostDetailsError(String error) {
    }
}
