/*
 * Shows a web page inside a WebView; the URL and the toolbar title come from the intent extras
 * "Website_address" and "SubleveName". When online, it keeps link navigation inside the WebView
 * and hides the spinner when a page finishes loading. When offline, it only shows a toast and
 * loads nothing.
 */
package com.valbetia.vibrantwriter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valbetia.vibrantwriter.utils.Utility;

public class OpenWebsite extends AppCompatActivity {

    WebView webView;
    String Website_url;
    ProgressBar progressBar;
    String SublevelName;
    private static final String TAG = "OpenWebsite";
    String s=null;

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_website);

        webView = (WebView) findViewById(R.id.WvOpenWebsite);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        webView.getSettings().setJavaScriptEnabled(true);
        final Toolbar topToolBar = (Toolbar) findViewById(R.id.toolbar);

        // Without extras, both the URL and the title stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Website_url = extras.getString("Website_address");
            SublevelName = extras.getString("SubleveName");
        }

        setTitle(SublevelName);
        setSupportActionBar(topToolBar);
        topToolBar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));
        topToolBar.setTitleTextAppearance(this,R.style.headerstyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.StatusBarColor));
        }
        topToolBar.setNavigationIcon(R.drawable.menu_back_arrow_white);

        // The toolbar arrow takes the same path as the system Back key.
        topToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Boolean networkConnected = Utility.isConnectingToInternet(getBaseContext());

        // The connection is checked only once, here. Losing it later is left to the WebView
        // itself.
        if (networkConnected) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    Log.d(TAG,"inside shouldOverrideUrlLoading()"+view.getProgress());
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.d(TAG,"finish "+ view.getProgress());
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, null);

                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(Website_url);

        } else {
            Utility.NonetworkToastMessage(this);
        }
    }

    /**
     * Calls only the default behaviour, so Back closes the screen rather than stepping back
     * through the WebView's page history.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

}
