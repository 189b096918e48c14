/*
 * Shows the About screen. It installs its own toolbar as the activity's action bar with a back
 * arrow, fills in the installed app's version name and heading text, and makes two HTML string
 * resources clickable as links. The home button pops back through the activity. The search and
 * bookmark menu items are hidden while this fragment is shown.
 */
package com.valbetia.vibrantwriter.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbetia.vibrantwriter.R;

public class FragmentAbout extends Fragment
{
    private static final String TAG = "FragmentHelp";
    /**
     * Set in onCreateView and used as the support action bar, so the activity must be an
     * AppCompatActivity.
     */
    Toolbar toolbar;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Inflate the layout for this fragment
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView version = (TextView) view.findViewById(R.id.version);
        TextView tvHeading = (TextView) view.findViewById(R.id.tvHeading);
        TextView tvURL = (TextView) view.findViewById(R.id.tvURL);
        TextView tvValbeTiaUrl = (TextView) view.findViewById(R.id.tvValbeTiaUrl);
        // [START related to menu items]
        AppCompatActivity activity= (AppCompatActivity) getActivity();
        // The toolbar must be set as the action bar before getSupportActionBar is used below, or
        // that call returns a different bar.
        activity.setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.nav_about));
        toolbar.setTitleTextAppearance(getActivity(), R.style.headerstyle);
        toolbar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_back_arrow_white);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // [END related to menu items]
        // [START Version number]
        PackageInfo pInfo = null;
        try {
            // Flag 0 requests only the basic package data, which is enough to read versionName.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String currentversion = pInfo.versionName;
        Log.d("Version_name", ""+ version);

        tvHeading.setText(getResources().getString(R.string.about_string_1));

        // versionName is the manifest's display version, shown after the word "Version".
        version.setText("Version " + currentversion);
        tvURL.setLinksClickable(true);
        // LinkMovementMethod is what lets taps on the link spans produced by Html.fromHtml open
        // the link; setLinksClickable alone does not.
        tvURL.setMovementMethod(LinkMovementMethod.getInstance());
        tvURL.setText(Html.fromHtml(getResources().getString(R.string.about_string_2)));
        tvValbeTiaUrl.setLinksClickable(true);
        tvValbeTiaUrl.setMovementMethod(LinkMovementMethod.getInstance());
        tvValbeTiaUrl.setText(Html.fromHtml(getResources().getString(R.string.about_string_3)));

        // [END version stuff ]
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                getActivity().onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item_search = menu.findItem(R.id.search);
        item_search.setVisible(false).setEnabled(false);

        MenuItem bookmarked_messages = menu.findItem(R.id.bookmarked_messages);
        bookmarked_messages.setVisible(false).setEnabled(false);
        super.onPrepareOptionsMenu(menu);
    }

}
