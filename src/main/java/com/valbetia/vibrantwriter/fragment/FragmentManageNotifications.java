/*
 * Fragment with four switches, each tied to a boolean key in the default SharedPreferences. Each
 * switch starts from the stored value, or from a default when the key was never written, and
 * writes back on every change. The fragment takes over the host activity's action bar with its own
 * toolbar and up arrow. It hides the search and bookmark menu items and handles the up arrow as a
 * back press.
 */
package com.valbetia.vibrantwriter.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.valbetia.vibrantwriter.QuickstartSharedPreferences;
import com.valbetia.vibrantwriter.R;

/**
 * Switches for the blog and message notifications and their sounds, with the defaults that
 * Utility.sendNotification reads.
 */
public class FragmentManageNotifications extends Fragment
{
    Toolbar toolbar;
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_manage_notifications, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        AppCompatActivity activity= (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.nav_manage_notifications));
        toolbar.setTitleTextAppearance(getActivity(), R.style.headerstyle);
        toolbar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));
        // These calls must come after setSupportActionBar, because only then does
        // getSupportActionBar return the action bar built on this toolbar.
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_back_arrow_white);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be assigned before the bindSwitch calls, which read it both when setting up each
        // switch and inside each listener.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The defaults make notifications on and their sounds off for a key that was never
        // written.
        bindSwitch(view, R.id.switchBlogNotification, QuickstartSharedPreferences.BLOG_MSG_NOTIFICATION, true);
        bindSwitch(view, R.id.switchBlogNotificationSound, QuickstartSharedPreferences.BLOG_MSG_NOTIFICATION_SOUND, false);
        bindSwitch(view, R.id.switchMsgNotification, QuickstartSharedPreferences.MSG_NOTIFICATION, true);
        bindSwitch(view, R.id.switchMsgNotificationSound, QuickstartSharedPreferences.MSG_NOTIFICATION_SOUND, false);
        return view;
    }

    /**
     * Example: for switchBlogNotificationSound with nothing stored, getBoolean returns false and
     * the switch shows off. Turning it on writes true through apply, which saves asynchronously.
     * setChecked runs before the listener is attached, so the starting value is never written
     * back.
     */
    private void bindSwitch(View view, int id, final String key, boolean defaultValue) {
        Switch preferenceSwitch = (Switch) view.findViewById(id);
        preferenceSwitch.setChecked(sharedPreferences.getBoolean(key, defaultValue));
        preferenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean(key, isChecked).apply();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null if the activity's menu has no item with this id, and the chained
        // call would then throw.
        menu.findItem(R.id.search).setVisible(false).setEnabled(false);
        menu.findItem(R.id.bookmarked_messages).setVisible(false).setEnabled(false);
        super.onPrepareOptionsMenu(menu);
    }
}
