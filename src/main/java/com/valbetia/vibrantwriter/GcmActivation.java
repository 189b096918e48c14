/*
 * Runs the registration wait screen that sits between app start and the main screen. When online,
 * onCreate waits three seconds and then triggers the Try again button in code. Its handler checks
 * Google Play services, sends the messaging token if preferences say it was not sent, starts a
 * feed URL fetch from the category table when feeds are not yet flagged as fetched, and then calls
 * checkJsonDataFetch. That method polls the GET_RSS_FEEDS_URL flag every 15 seconds for about a
 * minute and opens MainActivity once it is true. Being offline or timing out shows an error
 * message with Try again, which reruns the same handler.
 */
package com.valbetia.vibrantwriter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbetia.vibrantwriter.database.wordpressDBUtil.CategoryTableUtitlity;
import com.valbetia.vibrantwriter.fcm.SendTokenOnAppOpen;
import com.valbetia.vibrantwriter.utils.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

public class GcmActivation extends AppCompatActivity {
    private static final String TAG = "GcmActivation";
    /**
     * Request code handed to the Play services error dialog that checkPlayServices shows for a
     * recoverable problem.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    ProgressBar mRegistrationProgressBar;
    SharedPreferences sharedPreferences;
    SQLiteDatabase newDB;
    TextView txtViewMessage;
    Button btnTryAgain;
    /**
     * Both are set in onCreate only when the device is online. The delayed start-up task reads
     * userotp to choose between tapping Try again and showing the error state.
     */
    public static String userotp,usercountry;
    /**
     * The start-up delay and the poll both post here. onCreate and checkJsonDataFetch each replace
     * it with a new Handler, and onBackPressed clears callbacks only on the Handler stored here at
     * that moment.
     */
    static Handler h = new Handler();
    RelativeLayout relativeReceiveOtp;

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gcm_activation);
        sharedPreferences =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // On Lollipop and later the status bar colour takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared, so both flags
        // change before the colour is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        txtViewMessage = (TextView) findViewById(R.id.registration_message);
        btnTryAgain = (Button) findViewById(R.id.tryAgain);
        // Progress Bar
        mRegistrationProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        relativeReceiveOtp = (RelativeLayout) findViewById(R.id.relative_receive_otp);

        // MULTIPLY with white tints the indeterminate spinner drawable so it shows against the
        // screen.
        mRegistrationProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
        //Set text message before progress bar
        txtViewMessage.setText(R.string.registration_message5);

        // The spinner, the retry layout and the button all start hidden; the network check at the
        // end of onCreate decides which of them to show.
        relativeReceiveOtp.setVisibility(View.GONE);
        btnTryAgain.setVisibility(View.GONE);
        mRegistrationProgressBar.setVisibility(View.GONE);

        h = new Handler();

        // The start-up task fires this listener through callOnClick, so the first attempt and
        // every user retry run the same code.
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the soft keyboard
                v.clearFocus();
                InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                // Offline: shows the error state (spinner hidden, retry layout and button shown,
                // message wrapping its text) and starts no fetch.
                if (!Utility.isConnectingToInternet(getBaseContext())) {
                    Utility.NonetworkToastMessage(getBaseContext());
                    mRegistrationProgressBar.setVisibility(View.GONE);
                    relativeReceiveOtp.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = txtViewMessage.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    txtViewMessage.setLayoutParams(params);
                    txtViewMessage.setText(R.string.token_error_message);
                    btnTryAgain.setVisibility(View.VISIBLE);
                    Log.d(TAG, "inside if network not connected");
                } else {
                    Log.d(TAG, "inside try");
                    // Resets to the waiting state before any check, so a retry after an error
                    // hides the button and shows the spinner again.
                    txtViewMessage.setText(R.string.registration_message5);
                    mRegistrationProgressBar.setVisibility(View.VISIBLE);
                    relativeReceiveOtp.setVisibility(View.GONE);
                    btnTryAgain.setVisibility(View.GONE);
                    // When this returns false, no poll starts and the spinner stays visible;
                    // checkPlayServices has already shown a dialog or finished the activity.
                    if (checkPlayServices()) {
                        Log.d(TAG, "inside if checkPlayServices");
                        // The token is sent only while this flag is false. An IOException is only
                        // printed, and the flow still goes on to the feed step, so a failed send
                        // does not block it.
                        boolean sentToken = sharedPreferences.getBoolean(QuickstartSharedPreferences.SENT_TOKEN_TO_SERVER, false);
                        if (!sentToken) {
                            try {
                                SendTokenOnAppOpen.sendTokenOnAppOpen(getApplicationContext());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        final boolean getJsonData = sharedPreferences.getBoolean(QuickstartSharedPreferences.GET_RSS_FEEDS_URL, false);
                        // Feeds are not fetched yet, so start a fetch from the stored categories
                        // and then poll. With zero categories only the poll runs, and it ends
                        // with the error text and Try again.
                        if (!getJsonData) {
                            // The category count and the fetch start run under a lock on the TAG
                            // string, so they cannot overlap with any other block that locks the
                            // same string.
                            synchronized (TAG) {
                                int count = CategoryTableUtitlity.getNumberOfCategories(getApplicationContext());
                                Log.d(TAG, "Count =" + count);
                                if (count > 0) {
                                    CategoryTableUtitlity.QueryCategoryTableForUrlPostFetch(getApplicationContext());
                                }
                                checkJsonDataFetch();

                            }
                        } else {
                            // Feeds are already flagged as fetched, but the poll still runs, so
                            // the main screen opens at the first check, about 15 seconds later.
                            checkJsonDataFetch();
                        }
                    } else {
                        Log.d(TAG, "inside else checkPlayServices");
                        Toast.makeText(GcmActivation.this, "Your device is not supported", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        // This initial offline check matches the one in the click handler. Pressing Try again
        // later retries the whole path.
        if (!Utility.isConnectingToInternet(getBaseContext())) {
            Utility.NonetworkToastMessage(getBaseContext());
            mRegistrationProgressBar.setVisibility(View.GONE);
            relativeReceiveOtp.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = txtViewMessage.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            txtViewMessage.setLayoutParams(params);
            txtViewMessage.setText(R.string.token_error_message);
            btnTryAgain.setVisibility(View.VISIBLE);
            Log.d(TAG, "inside if network not connected");
        } else {
            mRegistrationProgressBar.setVisibility(View.VISIBLE);
            // userotp gets a non-null value here, so the task below takes its first branch unless
            // userotp is changed before the task runs.
            userotp = "123456";
            usercountry="India";
            // Three seconds after onCreate, this task either taps Try again in code or shows the
            // error state. Any exception is logged and leaves the screen as it is.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (userotp != null) {
                            Log.d(TAG, " Inside run if");
                            btnTryAgain.callOnClick();
                        } else {
                            Log.d(TAG, " Inside run else");
                            ViewGroup.LayoutParams params = txtViewMessage.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            txtViewMessage.setLayoutParams(params);
                            txtViewMessage.setText(R.string.token_error_message);
                            mRegistrationProgressBar.setVisibility(View.GONE);
                            relativeReceiveOtp.setVisibility(View.VISIBLE);
                            btnTryAgain.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, " Exception " + e);
                    }
                }
            }, 3 * 1000);
        }
    }

    /**
     * Polls the GET_RSS_FEEDS_URL preference on a fresh Handler, first after 15 seconds. Each
     * check either opens MainActivity, shows the error state when offline or past the deadline, or
     * reposts itself for another 15 seconds.
     */
    protected void checkJsonDataFetch() {
        sharedPreferences =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The deadline is fixed once per call. For example, a call at 100 000 ms gives end = 160
        // 000, with checks near 115 000, 130 000, 145 000 and 160 000. The last check reposts only
        // if it runs no later than 160 000; otherwise it shows the error state.
        long end = System.currentTimeMillis() + 60 * 1000;
        h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "start = " + System.currentTimeMillis() + " end = " + end);
                boolean getJsonData = sharedPreferences.getBoolean(QuickstartSharedPreferences.GET_RSS_FEEDS_URL, false);

                if (getJsonData) {
                    Log.d(TAG, "lesser value intent called");
                    mRegistrationProgressBar.setVisibility(View.GONE);
                    txtViewMessage.setVisibility(View.GONE);
                    // Marks registration complete with apply, which updates the in-memory
                    // preferences at once and writes them to disk in the background.
                    sharedPreferences.edit().putBoolean(QuickstartSharedPreferences.REGISTRATION_COMPLETE, true).apply();
                    Intent intent1 = new Intent(GcmActivation.this, MainActivity.class);
                    startActivity(intent1);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    // finish removes this screen, so Back from MainActivity does not return here.
                    finish();
                } else {
                    // A lost connection during the poll ends it with the error state. Try again
                    // then starts a new poll with a fresh 60-second window.
                    if (!Utility.isConnectingToInternet(getBaseContext())) {
                        Utility.NonetworkToastMessage(getBaseContext());
                        mRegistrationProgressBar.setVisibility(View.GONE);
                        relativeReceiveOtp.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams params = txtViewMessage.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        txtViewMessage.setLayoutParams(params);
                        txtViewMessage.setText(R.string.token_error_message);
                        btnTryAgain.setVisibility(View.VISIBLE);
                        Log.d(TAG, "inside if network not connected");
                    } else if (System.currentTimeMillis() <= end) {
                        Log.d(TAG, "inside else");
                        txtViewMessage.setText(R.string.registration_message5);
                        txtViewMessage.setVisibility(View.VISIBLE);
                        mRegistrationProgressBar.setVisibility(View.VISIBLE);
                        relativeReceiveOtp.setVisibility(View.GONE);
                        btnTryAgain.setVisibility(View.GONE);
                        // Reposts this same Runnable, so the check keeps the end time captured
                        // when checkJsonDataFetch was called.
                        h.postDelayed(this, 15 * 1000);
                    } else {
                        mRegistrationProgressBar.setVisibility(View.GONE);
                        relativeReceiveOtp.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams params = txtViewMessage.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        txtViewMessage.setLayoutParams(params);
                        txtViewMessage.setText(R.string.token_error_message);
                        btnTryAgain.setVisibility(View.VISIBLE);
                    }

                }
            }
        }, 15 * 1000);
    }

    /**
     * Runs only for configuration changes the activity is declared to handle itself, and then
     * locks the screen to portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-recoverable error shows the
     * resolution dialog; any other error finishes the activity. Both cases return false, and the
     * caller then still shows its not-supported toast.
     */
    protected boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.d(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back closes the screen and drops the delayed start-up tap and the pending poll, so neither
        // opens the main screen afterwards.
        h.removeCallbacksAndMessages(null);
        finish();

    }
}
