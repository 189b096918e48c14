/*
 * Hosts the main screen: a toolbar with a navigation drawer, a tab strip and pager with one page
 * per stored category, and a frame that shows drawer fragments in place of the tabs. Creation
 * checks the exit extra and two setup flags in the default preferences, starts two services, then
 * builds the toolbar, drawer and tabs from the category count. Two local broadcasts drive later
 * updates: one rebuilds the tabs after a new post, the other stops the refresh spinner. The
 * refresh state is kept as boolean keys in the preferences held by DataFetchFromJson, which the
 * refresh action, onResume, onDestroy and the static stopRefresh all read or write. The fragment
 * back-stack count tells the receivers, onConfigurationChanged and onResume whether a fragment is
 * showing, and they rebuild the tabs only when it is zero.
 */
package com.valbetia.vibrantwriter;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valbetia.vibrantwriter.adapters.TabsPagerAdapter;
import com.valbetia.vibrantwriter.database.wordpressDBUtil.CategoryTableUtitlity;
import com.valbetia.vibrantwriter.fragment.FragmentAbout;
import com.valbetia.vibrantwriter.fragment.FragmentDeleteMessages;
import com.valbetia.vibrantwriter.fragment.FragmentManageNotifications;
import com.valbetia.vibrantwriter.services.AlarmService;
import com.valbetia.vibrantwriter.services.ClearMessagesService;
import com.valbetia.vibrantwriter.utils.DataFetchFromJson;
import com.valbetia.vibrantwriter.utils.Search;
import com.valbetia.vibrantwriter.utils.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Main Activity consisting of following components
 * Navigation Drawer,
 * Tab layout fragment,
 * fragments called from navigation drawer e.g. fragment_about, fragment_delete_messages
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SearchView.OnQueryTextListener {

    private final String TAG = "MainActivity";
    /**
     * Both receivers are registered in onCreate with the app-wide LocalBroadcastManager and
     * unregistered and nulled in onDestroy, so each activity instance listens only while it
     * exists.
     */
    private BroadcastReceiver mnewNoOfCatRcvr = new NoOfCatNewRcvr();
    private BroadcastReceiver mnewPostMessage = new PostMessageNewRcvr();
    // Logging Firebase Analytics
    private FirebaseAnalytics firebaseAnalytics;
    // FrameLayout for showing fragments - container
    FrameLayout container;
    /**
     * The coordinator layout (tabs and pager) and the fragment container are shown one at a time:
     * setFragment shows the container and hides the tabs, and setTabLayout does the reverse.
     */
    CoordinatorLayout coordinatorLayout;
    // number of tabs or category
    int noOfTabs;
    // setting up orientation change
    static int config; // use method to access variable anywhere
    //Navigation drawer setup
    DrawerLayout drawer;
    /**
     * A new toggle is built on each setDrawer call, and onPostCreate and onConfigurationChanged
     * use whichever toggle was built last.
     */
    ActionBarDrawerToggle toggle;
    // Tablayout setup
    public static TabLayout tabLayout;
    /**
     * Static, so these hold the views from the most recent setTabLayout call, which reassigns them
     * each time it runs.
     */
    public static ViewPager viewPager;
    // Top toolbar
    Toolbar topToolBar;
    //MenuItems
    static MenuItem refreshItem;
    /**
     * Both this menu and refreshItem are set on every onPrepareOptionsMenu call, so they stay null
     * until the options menu is first prepared; startRefresh and stopRefresh depend on
     * refreshItem.
     */
    static Menu m; // options menu
    // Flag to check refresh has been clicked or not.
    static  int refreshFlag =0;

    /**
     * Runs the startup sequence in order: analytics event, exit check, setup check and services,
     * then the layout, status bar, toolbar, drawer, tabs and receivers. The layout part runs on
     * every path, including the exit and setup-redirect paths.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "oncreate start ");
        // Getting instance for firebase analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // logging the app open event
        Bundle AnalyticsValuesBundle = new Bundle();
        // Each creation logs one select-content event with item id 1 and the name AppOpen.
        AnalyticsValuesBundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 1);
        AnalyticsValuesBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "AppOpen");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, AnalyticsValuesBundle);
        // initializing sharedPreference for Application default settings
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An EXIT extra of 1 comes from the relaunch in onBackPressed. finish() does not return
        // early, so the layout setup below still runs before the activity closes.
        if (getIntent().getIntExtra("EXIT", 0) == 1) {
            finish();
        } else {
            Log.d(TAG, "Before start service ");
            try {
                // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack
                // entry, so the screen starts with the tabs and a zero back-stack count. Any
                // error, including OutOfMemoryError, is only printed.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Log.d(TAG,"poppingBackFromStack");
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
            }
            // Redirecting to GCM activation if database or registration is not complete
            boolean databaseCreationResult = sharedPreferences.getBoolean("databaseCreated", false);
            boolean registrationResult = sharedPreferences.getBoolean("registrationComplete", false);
            // Both flags must be true to stay here. If either is false, GcmActivation is started
            // and this activity finishes, but with no return the services below are still started.
            if (!databaseCreationResult || !registrationResult) {
                Log.d(TAG,"before intent gcmactivation class");
                Intent intent = new Intent(getApplicationContext(), GcmActivation.class);
                startActivity(intent);
                finish();
                Log.d(TAG,"after intent gcmactivation class");
            }
            // Each creation that is not an exit starts AlarmService and starts
            // ClearMessagesService with "MainActivity" under the className extra.
            startService(new Intent(this, AlarmService.class));
            Intent intent = new Intent(this, ClearMessagesService.class);
            intent.putExtra("className", "MainActivity");
            startService(intent);
            Log.d(TAG, "After start service ");
        }
        // The layout must be set before any findViewById call below, or those lookups would return
        // null.
        setContentView(R.layout.activity_main);
        //get device orientation
        config = getResources().getConfiguration().orientation;
        //Get the cordinator layout for showing the contents of tab strips
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        // Initial state is tabs shown and the fragment container hidden, matching an empty back
        // stack.
        coordinatorLayout.setVisibility(View.VISIBLE);
        // FramgmentContainer layout
        container = (FrameLayout) findViewById(R.id.container);
        container.setVisibility(View.GONE);
        // Notification bar clearing code
        try {
            // cancelAll removes every notification this app has posted, so opening the screen
            // clears its notifications. A failure is only logged and startup continues.
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            Log.d(TAG, "Notification message top ");
        } catch (Exception e) {
            Log.e(TAG, "Notification error in notification bar top " + e);
        }
        //------STATUS BAR COLOR CHANGED-----------
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the window draws its own system bar backgrounds, so the
            // translucent-status flag is cleared to let the status bar colour from resources take
            // effect. The navigation bar is made translucent.
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.StatusBarColor));
        }
        //--------------SETTING TOOLBAR ---------------
        Log.d(TAG, "Before setting toolbar ");
        // The toolbar must become the action bar before setDrawer, because the drawer toggle is
        // attached to it.
        topToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(topToolBar);
        setTitle(getResources().getString(R.string.app_name));
        // Changing the appearance of Toolbar Title
        topToolBar.setTitleTextAppearance(this, R.style.headerstyle);
        topToolBar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));
        setDrawer(topToolBar);
        // The toolbar's elevation follows the category count because the tab strip is hidden for
        // one tab or none. For example, a count of 1 gives the toolbar an elevation of 4, and a
        // count of 3 gives it 0 because the visible tab strip sits directly under it. The new-post
        // receiver repeats this rule.
        noOfTabs = CategoryTableUtitlity.getNumberOfCategories(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (noOfTabs <= 1) {
                topToolBar.setElevation(4f);
            } else {
                topToolBar.setElevation(0f);
            }
        }
        setTabLayout(noOfTabs);
        Log.d(TAG, "Before setting fragments ");
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The creator item's title is centred, bold, scaled to 0.8 of normal size and coloured
        // with the toolbar background colour. Each span covers the whole string.
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
            MenuItem item = navigationView.getMenu().findItem(R.id.nav_createdby_name);
            SpannableString s = new SpannableString(getResources().getString(R.string.nav_createdby_name));
            s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, s.length(), 0);
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
            s.setSpan(new RelativeSizeSpan(0.8f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ToolBarBackground)), 0, s.length(), 0);
            item.setTitle(s);
        }
        //Broadcast Receiver to detect newly added message, and add tabs accordingly
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mnewPostMessage, new IntentFilter("newPostMessage"));
        // The action strings registered here must match the ones the receivers compare against in
        // onReceive, or the broadcasts are ignored.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mnewNoOfCatRcvr, new IntentFilter("newNoOfCategories"));
    } // End of OnCreate()

    /**
     * Rebuilds the drawer toggle and unlocks the drawer. Actions that lock the drawer closed call
     * this afterwards, or Back calls it, so the drawer can be opened again. syncState sets the
     * hamburger icon to the drawer's current open or closed state.
     */
    public void setDrawer(Toolbar topToolBar) {
        // //--- HAMBURGER ICON navigation drawer code---- setting up left navigation drawer
        setTitle(R.string.app_name);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, topToolBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // setDrawerListener replaces any previous listener, so repeated calls do not stack toggles
        // on the drawer.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
    }

    // Method to set fragments
    public void setFragment(Fragment fragment) {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        coordinatorLayout.setVisibility(View.GONE);
        container = (FrameLayout) findViewById(R.id.container);
        container.setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    // Method to set Tab Layout and Viewpager
    public void setTabLayout(int noOfTabs) {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        coordinatorLayout.setVisibility(View.VISIBLE);
        container = (FrameLayout) findViewById(R.id.container);
        container.setVisibility(View.GONE);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(this, noOfTabs);
        viewPager.setAdapter(tabsPagerAdapter);
        if (noOfTabs > 1) {
            tabLayout.setVisibility(View.VISIBLE);
            // setupWithViewPager is posted, so it runs on the UI thread after the current call
            // returns and after the adapter set above.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setupWithViewPager(viewPager);
                }
            });
            // Scrollable mode lets many categories stay readable instead of squeezing into equal
            // widths. Selecting a tab moves the pager to the same position; unselect and reselect
            // do nothing.
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the tabs and toolbar elevation from the current category count whenever a new post
     * is broadcast. While a drawer fragment is shown, Back rebuilds the tabs instead.
     */
    private class PostMessageNewRcvr extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checking for a null action first keeps equals from being called on null for intents
            // sent without an action.
            if (intent.getAction() != null) {
                if (intent.getAction().equals("newPostMessage")) {
                    // The count is read again from the category table on each broadcast, so a
                    // newly added category gets its own tab.
                    noOfTabs = CategoryTableUtitlity.getNumberOfCategories(context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (noOfTabs <= 1) {
                            topToolBar.setElevation(4f);
                        } else {
                            topToolBar.setElevation(0f);
                        }
                    }
                    // Tabs are rebuilt only while no fragment is on the back stack, because
                    // setTabLayout would hide the fragment container and show the tabs over a
                    // fragment the user is viewing.
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        setTabLayout(noOfTabs);
                    }
                }
            }
        }
    }

    /**
     * Treats the newNoOfCategories broadcast as the end of a load and stops the refresh spinner.
     * Other actions are ignored.
     */
    private class NoOfCatNewRcvr extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "broadcast on recieve");
            if (intent.getAction() != null) {
                if (intent.getAction().equals("newNoOfCategories")) {
                        stopRefresh();
                }
            }
        }
    }

    /**
     * Static, so it can be called without an activity instance. It clears getRefreshFlag in the
     * preferences held by DataFetchFromJson, which must already be set up. The null checks make
     * the spinner removal do nothing before the menu is prepared or when no spinner is attached.
     */
    public static void stopRefresh() { // used when load is finished
        DataFetchFromJson.sharedPreferences.edit().putBoolean("getRefreshFlag",false).apply();
        if (refreshItem != null && refreshItem.getActionView() != null) {
            refreshItem.getActionView().clearAnimation();
            refreshItem.setActionView(null);
        }
    }

    /**
     * Syncing after restore makes the hamburger icon match a drawer that was restored in the open
     * state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toggle.syncState();
    }

    /**
     * The activity is not recreated for this change, so the toggle, the stored orientation and the
     * tabs are refreshed here; a shown drawer fragment stays, and Back rebuilds the tabs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle is passed the new configuration so its icon updates. The stored orientation
        // is refreshed so getConfig returns the current value.
        toggle.onConfigurationChanged(newConfig);
        config = getResources().getConfiguration().orientation;
        noOfTabs = CategoryTableUtitlity.getNumberOfCategories(getApplicationContext());
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setTabLayout(noOfTabs);
        }
        Log.d(TAG, "inside onConfigurationChanged");
    }

    /**
     * Back has three cases, checked in order: close an open drawer, pop a shown fragment and
     * return to the tabs, or leave the app by relaunching this activity with the EXIT extra.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Popoff the drawer if open on pressing back
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            // setDrawer unlocks the drawer again in case a menu action locked it closed.
            setDrawer(topToolBar);
        // Popoff the fragment if visible on pressing back
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // popBackStack runs asynchronously, so the tabs are shown directly here using the last
            // stored noOfTabs rather than waiting for the pop. setDrawer undoes the closed lock
            // set when the fragment was opened.
            getSupportFragmentManager().popBackStack();
            setTabLayout(noOfTabs);
            setDrawer(topToolBar);
            Log.d(TAG, "fragment changed backpress");
        } else {
            try {
                // The back stack is already empty on this path. Any pop error is printed and the
                // exit still goes ahead.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Log.d(TAG,"poppingBackFromStack backpress");
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // appOpenCounter is reset to 0 on each exit through Back.
            sharedPreferences.edit().putInt("appOpenCounter", 0).apply();
            // Relaunch with the EXIT extra so the activity finishes itself
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP finishes any activities above MainActivity in the task, so the task ends
            // at this activity, which then finishes itself when created with EXIT set to 1.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", 1);
            startActivity(intent);
        }
    }

    /**
     * Handles drawer items in three groups. Fragment items call setFragment and lock the drawer
     * closed until Back unlocks it. Link items open OpenWebsite only when online, otherwise they
     * show the no-network toast. Share, rate and the creator item start external intents. Every
     * item is then marked checked and the drawer closed. Returning true keeps the item shown as
     * selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Boolean networkConnected;
        topToolBar = (Toolbar) findViewById(R.id.toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.nav_manage_notifications:
                setFragment(new FragmentManageNotifications());
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                Log.d(TAG, "fragment nav_manage_notifications called");
                break;
            case R.id.nav_delete_messages:
                setFragment(new FragmentDeleteMessages());
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                Log.d(TAG, "fragment nav_delete_messages called");
                break;
            case R.id.nav_contact_us:
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, not from this activity. OpenWebsite receives the address
                // and a title under the Website_address and SubleveName extras.
                Intent i = new Intent(getApplicationContext(), OpenWebsite.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("Website_address", "http://www.blog.example/contact-us/");
                i.putExtra("SubleveName", getResources().getString(R.string.nav_contact_us));
                networkConnected = Utility.isConnectingToInternet(getApplicationContext());
                if (networkConnected) {
                    getApplicationContext().startActivity(i);
                } else {
                    Utility.NonetworkToastMessage(getApplicationContext());
                }
                // No fragment replaces the tabs here, so setDrawer keeps the drawer unlocked.
                setDrawer(topToolBar);
                break;
            case R.id.nav_share:
                // Shares plain text made of the share string and a store page address built from
                // this package name, through a chooser. If no app can handle it, the
                // ActivityNotFoundException is only printed.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text_for_app) + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n");
                Intent sharingfinalintent = Intent.createChooser(sharingIntent, "Share via");
                sharingfinalintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getApplicationContext().startActivity(sharingfinalintent);
                    // The closed lock set after a successful start is undone by setDrawer below,
                    // so the drawer ends unlocked.
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                setDrawer(topToolBar);
                break;
            case R.id.nav_rate:
                // The market scheme opens the store page for this package. If no app handles the
                // scheme, a toast is shown.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
                }
                setDrawer(topToolBar);
                break;
            case R.id.nav_website:
                // The website, social-page and Google+ items follow the contact item's pattern:
                // check connectivity, then open OpenWebsite with a fixed address and a title, or
                // show the no-network toast.
                i = new Intent(getApplicationContext(), OpenWebsite.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("Website_address", "http://www.blog.example/");
                i.putExtra("SubleveName", "Website");
                networkConnected = Utility.isConnectingToInternet(getApplicationContext());
                if (networkConnected) {
                    getApplicationContext().startActivity(i);
                } else {
                    Utility.NonetworkToastMessage(getApplicationContext());
                }
                setDrawer(topToolBar);
                break;
            case R.id.nav_facebook:
                i = new Intent(getApplicationContext(), OpenWebsite.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("Website_address", "https://www.facebook.com/SamplePage/");
                i.putExtra("SubleveName", "Facebook Page");
                networkConnected = Utility.isConnectingToInternet(getApplicationContext());
                if (networkConnected) {
                    getApplicationContext().startActivity(i);
                } else {
                    Utility.NonetworkToastMessage(getApplicationContext());
                }
                setDrawer(topToolBar);
                break;
            case R.id.nav_twitter:

                i = new Intent(getApplicationContext(), OpenWebsite.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("Website_address", "https://twitter.com/samplepage");
                i.putExtra("SubleveName", "Twitter Page");
                networkConnected = Utility.isConnectingToInternet(getApplicationContext());
                if (networkConnected) {
                    getApplicationContext().startActivity(i);
                } else {
                    Utility.NonetworkToastMessage(getApplicationContext());
                }
                setDrawer(topToolBar);
                break;
            case R.id.nav_google_plus:
                i = new Intent(getApplicationContext(), OpenWebsite.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("Website_address", "https://plus.google.com/000000000000000000000");
                i.putExtra("SubleveName", getResources().getString(R.string.nav_googleplus));
                networkConnected = Utility.isConnectingToInternet(getApplicationContext());
                if (networkConnected) {
                    getApplicationContext().startActivity(i);
                } else {
                    Utility.NonetworkToastMessage(getApplicationContext());
                }
                setDrawer(topToolBar);
                break;
            case R.id.nav_about:
                setFragment(new FragmentAbout());
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                Log.d(TAG, "fragment nav_about called");
                break;
            case R.id.nav_createdby_name:
                // Re-applies the same spans as onCreate to this item's title, then opens the
                // address from a string resource in a browser.
                SpannableString s = new SpannableString(getResources().getString(R.string.nav_createdby_name));
                s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, s.length(), 0);
                s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
                s.setSpan(new RelativeSizeSpan(0.8f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ToolBarBackground)), 0, s.length(), 0);
                item.setTitle(s);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.about_string_4)));
                try {
                    startActivity(browserIntent);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
                }
                setDrawer(topToolBar);
                break;
        }
        // setChecked applies to every case, so whichever item was tapped last is shown as
        // selected.
        item.setChecked(true);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Sets up the search action. Queries go to this activity's listener methods, a submit button
     * is shown, and the bookmark item is hidden while search is expanded and shown again when it
     * collapses. Returning true from both expand callbacks lets the expand or collapse go ahead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tab_fragment, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        final MenuItem bookmarkMessages = menu.findItem(R.id.bookmarked_messages);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    bookmarkMessages.setVisible(false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    bookmarkMessages.setVisible(true);
                    return true;
                }
            });
        }
        // These ids belong to the support SearchView's own layout. The submit and close icons are
        // replaced and the query text is made white.
        ImageView searchI = (ImageView) searchView.findViewById(R.id.search_go_btn);
        searchI.setImageResource(R.drawable.menu_search_white);
        ImageView searchClosed = (ImageView) searchView.findViewById(R.id.search_close_btn);
        searchClosed.setImageResource(R.drawable.menu_search_close);
        TextView searchQueryText = (TextView) searchView.findViewById(R.id.search_src_text);

        searchQueryText.setTextColor(Color.WHITE);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The bookmark item opens BookmarkedMessages. Refresh needs both a connection and
     * getDataFetchStatus being false; it then sets getRefreshStatus, starts the spinner and asks
     * CategoryTableUtitlity to fetch posts. For example, online while a fetch is running shows
     * "already getting fetched" and changes nothing. Any other item goes to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        switch (id) {
            case R.id.bookmarked_messages:
                Intent intent = new Intent(getApplicationContext(), BookmarkedMessages.class);
                startActivity(intent);
                break;
            case R.id.refresh:
                boolean dataFetchStatus = DataFetchFromJson.sharedPreferences.getBoolean("getDataFetchStatus", false);

                if (Utility.isConnectingToInternet(this)){
                    if (!dataFetchStatus){ // if status is false
                        DataFetchFromJson.sharedPreferences.edit().putBoolean("getRefreshStatus", true).apply();
                        startRefresh();
                        CategoryTableUtitlity.QueryCategoryTableForUrlPostFetch(getApplicationContext());
                    }
                    else{
                        Toast.makeText(this, "Sorry data is already getting fetched", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
                break; // Handle the refresh message item
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Sets getRefreshFlag to true before touching the view, so the flag is stored even if the
     * spinner step fails. The spinner is inflated only when the item has no action view, so
     * repeated calls do not stack animations. Any exception, for example while refreshItem is
     * still null, is ignored and the call ends.
     */
    public void startRefresh(){ // used when load has started
        DataFetchFromJson.sharedPreferences.edit().putBoolean("getRefreshFlag",true).apply();
        Log.d("MAIN_ACTIVTY","Inside startRefresh()");
        // this is a menu item
        try {
            if(refreshItem.getActionView() == null) {
            Log.d("MAIN_ACTIVTY","Inside startRefresh() 1");
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Log.d("MAIN_ACTIVTY","Inside startRefresh()2");
            ImageView iv = (ImageView) inflater.inflate(R.layout.iv_refresh, null);
            Log.d("MAIN_ACTIVTY","Inside startRefresh()3");
            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotation);
            Log.d("MAIN_ACTIVTY","Inside startRefresh()4");
            // An infinite repeat count keeps the icon rotating until stopRefresh clears the
            // animation and removes the action view.
            rotation.setRepeatCount(Animation.INFINITE);
            Log.d("MAIN_ACTIVTY","Inside startRefresh()5");
            iv.startAnimation(rotation);
            Log.d("MAIN_ACTIVTY","Inside startRefresh()6");
            refreshItem.setActionView(iv);
            Log.d("MAIN_ACTIVTY","Inside startRefresh()7");

            }
        }catch (Exception e){}

    }

    /**
     * Refreshes the stored orientation. On M and later only the drawer is reset; below M the tabs
     * are rebuilt when no fragment is shown. The spinner is then matched to the stored refresh
     * state.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.d("MAIN_ACTIVTY", "on Resume");
        config = getResources().getConfiguration().orientation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setDrawer(topToolBar);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
                noOfTabs = CategoryTableUtitlity.getNumberOfCategories(getApplicationContext());
                setTabLayout(noOfTabs);
            }
        }

        // if no data fetch is running, reset the refresh state
        if (!DataFetchFromJson.sharedPreferences.getBoolean("getDataFetchStatus", false)){
            DataFetchFromJson.sharedPreferences.edit().putBoolean("getRefreshFlag",false).apply();
            DataFetchFromJson.sharedPreferences.edit().putBoolean("getRefreshStatus", false).apply();
        }

        boolean refresh = DataFetchFromJson.sharedPreferences.getBoolean("getRefreshStatus", false);
        boolean refreshFlag = DataFetchFromJson.sharedPreferences.getBoolean("getRefreshFlag",false);
        Log.d("MAIN_ACTIVTY","refresh = "+refresh+" refreshFlag = "+refreshFlag);
        if(refresh && refreshFlag){
            Log.d("MAIN_ACTIVTY", "Inside refresh onResume TRUE");
            startRefresh();
        }
        if (!refresh && refreshFlag){
            Log.d("MAIN_ACTIVTY", "Inside refresh onResume FALSE");
            stopRefresh();
        }

    } // end of onResume();

    /**
     * Unregistering and nulling both receivers stops them from calling into a destroyed activity,
     * and the null checks skip a second unregister. The three refresh keys are reset so the next
     * launch does not treat a fetch as still running.
     */
    @Override
    public void onDestroy() {
        Log.d("MAIN_ACTIVTY", "onDestroyCalled");
        if (mnewNoOfCatRcvr != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mnewNoOfCatRcvr);
            mnewNoOfCatRcvr = null;
        }
        if (mnewPostMessage != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mnewPostMessage);
            mnewPostMessage = null;
        }

        DataFetchFromJson.sharedPreferences.edit().putBoolean("getRefreshFlag",false).apply();
        DataFetchFromJson.sharedPreferences.edit().putBoolean("getRefreshStatus", false).apply();
        DataFetchFromJson.sharedPreferences.edit().putBoolean("getDataFetchStatus",false).apply();

        super.onDestroy();
    }

    /**
     * Opens Search with the query under the Query extra only when online, otherwise it shows a
     * toast. Returning false lets the SearchView carry out its own default submit handling as
     * well.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (Utility.isConnectingToInternet(getApplicationContext())) {
            Intent intent = new Intent(getApplicationContext(), Search.class);
            Log.d("RSS Feed", "http://www.blog.example/?s=" + query + "&feed=rss2");
            intent.putExtra("Query", query);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), "No Connection", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Runs each time the menu is prepared. The refresh item is hidden and disabled on every pass,
     * and the menu and refresh item are stored in the static fields used by startRefresh and
     * stopRefresh.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.refresh)
                .setVisible(false)
                .setEnabled(false);
        m=menu;
        refreshItem = menu.findItem(R.id.refresh);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returning false leaves text changes to the SearchView's default handling; nothing is
     * filtered while typing.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Returns the orientation last stored by onCreate, onConfigurationChanged or onResume, one of
     * the Configuration orientation constants. It is 0 until an activity instance has stored a
     * value.
     */
    public static int getConfig() {
        return config;
    }

}
