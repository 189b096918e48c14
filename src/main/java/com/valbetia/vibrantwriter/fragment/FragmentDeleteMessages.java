/*
 * Lets the user choose how many stored blog messages to delete, then deletes them after
 * confirmation. Tapping a radio option saves the chosen count under "DeleteMessageNoOfMsgs" in the
 * default shared preferences and enables the Clear button. Clear reads that saved count back, asks
 * "Are you sure ?", and on Yes sends a "delete_blog_posts" intent carrying the count to
 * OtherPreferenceIntentService, then resets the radio group and greys out the button. The toolbar,
 * back arrow and hidden menu items are set up the same way as on the other settings screens.
 */
package com.valbetia.vibrantwriter.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valbetia.vibrantwriter.R;
import com.valbetia.vibrantwriter.services.OtherPreferenceIntentService;

public class FragmentDeleteMessages extends Fragment
{
    private static final String TAG = "FragmentDeleteMessages";
    RadioButton All_Messages,Delete_50_Messages,Delete_100_Messages,Delete_200_Messages;

    /**
     * Group holding the delete options; clearCheck on it returns the screen to the no-choice
     * state.
     */
    RadioGroup DeleteMessages_Now;
    Button btnclear;
    SharedPreferences sharedPreferences;
    Toolbar toolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_delete_messages, container, false);
        // Inflate the layout for this fragment
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // [START related to menu items]
        AppCompatActivity activity= (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.nav_delete_messages));
        toolbar.setTitleTextAppearance(getActivity(), R.style.headerstyle);
        toolbar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_back_arrow_white);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // [END related to menu items]

        btnclear = (Button) view.findViewById(R.id.clear);
        // Clear stays disabled until an option is tapped, so the dialog cannot open without a
        // count being saved first.
        btnclear.setEnabled(false);

        DeleteMessages_Now = (RadioGroup) view.findViewById(R.id.delete_messages_now_radio);
        All_Messages = (RadioButton) view.findViewById(R.id.All_Messages);
        Delete_50_Messages = (RadioButton) view.findViewById(R.id.Delete_50_msg);
        Delete_100_Messages = (RadioButton) view.findViewById(R.id.Delete_100_msg);
        // The chosen count goes through shared preferences rather than a field, so it outlives
        // this view and can be read in the Clear handler.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Matches the button's look to its disabled state when nothing is checked; -1 is
        // RadioGroup's value for no selection.
        if (DeleteMessages_Now.getCheckedRadioButtonId() == -1) {
            // no radio buttons are checked
            btnclear.setBackgroundResource(R.drawable.general_button_grey);
            btnclear.setTextColor((getContext().getResources().getColor(R.color.clearbuttondiable)));
        } else {
            btnclear.setBackgroundResource(R.drawable.general_button);
            btnclear.setTextColor((getContext().getResources().getColor(R.color.white)));
        }
        All_Messages.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnclear.setEnabled(true);
                btnclear.setBackgroundResource(R.drawable.general_button);
                btnclear.setTextColor((getContext().getResources().getColor(R.color.white)));
                // 0 is the value saved for the all-messages option; OtherPreferenceIntentService
                // receives it as is.
                sharedPreferences.edit().putInt("DeleteMessageNoOfMsgs", 0).apply();
                Log.d("insideAll_Messages", "good");

            }
        });

        Delete_50_Messages.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sharedPreferences.edit().putInt("DeleteMessageNoOfMsgs", 50).apply();
                btnclear.setEnabled(true);
                btnclear.setBackgroundResource(R.drawable.general_button);
                btnclear.setTextColor((getContext().getResources().getColor(R.color.white)));
            }
        });

        Delete_100_Messages.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sharedPreferences.edit().putInt("DeleteMessageNoOfMsgs", 100).apply();
                btnclear.setEnabled(true);
                btnclear.setBackgroundResource(R.drawable.general_button);
                btnclear.setTextColor((getContext().getResources().getColor(R.color.white)));
            }
        });

        btnclear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // -1 is read only if no option was ever saved on this device, because Clear is
                // disabled until a choice is made.
                final int  noOfMessages=sharedPreferences.getInt("DeleteMessageNoOfMsgs",-1);
                Log.d("clearmessage", String.valueOf(noOfMessages));
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The No button has an empty handler, so it just closes the dialog and keeps the
                // current choice and button state.
                builder.setTitle("Delete Blogs").setMessage("Are you sure ?").setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete runs in the service, so the dialog returns at once and the
                        // reset below happens before the deletion finishes.
                        clearAllMessagesNow(noOfMessages);
                        DeleteMessages_Now.clearCheck();
                        btnclear.setEnabled(false);
                        // The grey drawable set next replaces this background colour, so the final
                        // look matches the initial disabled state.
                        btnclear.setBackgroundColor((getContext().getResources().getColor(R.color.Grey300)));
                        btnclear.setBackgroundResource(R.drawable.general_button_grey);

                    }
                });
                builder.show();
            }
        });
        return view;
    }


    @SuppressLint("LongLogTag")
    private void clearAllMessagesNow(int noOfMessages)
    {
        try {
            /* Send an Intent with an action named "delete_blog_posts" to
             * OtherPreferenceIntentService, which does the deleting.
             */
            Intent intent = new Intent(getActivity(), OtherPreferenceIntentService.class);
            // The action string and the "noOfMessages" extra are the contract the service reads;
            // both must match its handling.
            intent.setAction("delete_blog_posts");
            intent.putExtra("noOfMessages", noOfMessages);
            // Any exception when starting the service, such as a detached fragment, is only
            // logged, and the caller still resets the UI.
            getActivity().startService(intent);

        } catch (Exception e) {
            Log.e(TAG,"error while deleting"+e);
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The title is set again on resume because another screen may have changed the shared
        // toolbar title.
        toolbar.setTitle(getResources().getString(R.string.nav_delete_messages));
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
