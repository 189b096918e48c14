/*
 * Activity that lists the stored push messages through a cursor adapter and lets a long-press open
 * a multi-select action mode. The adapter keeps the selection, which is toggled row by row. Delete
 * removes the selected rows and rebuilds the adapter from a fresh query; copy joins the selected
 * texts onto the clipboard. onPause sets READ_FLAG to 0 on every row of the shown cursor and then
 * refreshes the launcher badge.
 */
package com.valbetia.vibrantwriter.pushmessages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.valbetia.vibrantwriter.MainActivity;
import com.valbetia.vibrantwriter.R;
import com.valbetia.vibrantwriter.database.DBHelper;
import com.valbetia.vibrantwriter.database.DBUtility;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The push messages, oldest first. Long-press selects rows to delete or copy; the rows shown
 * count as read once the screen is left.
 */
public class MessageList extends AppCompatActivity implements AbsListView.MultiChoiceModeListener {
    ListView listView;
    MessageListItem adapter;
    /**
     * Holds the "FromClass" extra of the starting intent; the value "Notification" changes what
     * back does.
     */
    String FromClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.messages));
        toolbar.setTitleTextAppearance(this, R.style.headerstyle);
        toolbar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));
        toolbar.setNavigationIcon(R.drawable.menu_back_arrow_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        FromClass = getIntent().getStringExtra("FromClass");
        listView = (ListView) findViewById(R.id.messageList);
        adapter = new MessageListItem(this, DBUtility.QueryDBMessage(this, 25), 0);
        listView.setAdapter(adapter);
        // In CHOICE_MODE_MULTIPLE_MODAL a long-press starts the action mode, and this activity
        // receives its callbacks through setMultiChoiceModeListener.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(this);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The adapter's own selection is flipped on each change, and the title shows its size, for
        // example "2 selected" after two rows are checked.
        adapter.toggleSelection(position);
        mode.setTitle(adapter.getSelectedCount() + " selected");
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_message_list, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was left unchanged.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        SparseBooleanArray selected = adapter.getSelectedIds();
        switch (item.getItemId()) {
            case R.id.delete_messages:
                // Keys are list positions in ascending order; removal visits them from the highest
                // key down.
                for (int i = selected.size() - 1; i >= 0; i--) {
                    adapter.remove(selected.keyAt(i));
                }
                // finish triggers onDestroyActionMode, which clears the old adapter's selection
                // before that adapter is replaced.
                mode.finish();
                // A new adapter: remove and copy read the cursor its constructor was given.
                adapter = new MessageListItem(this, DBUtility.QueryDBMessage(this, 25), 0);
                listView.setAdapter(adapter);
                return true;
            case R.id.copy_messages:
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < selected.size(); i++) {
                    // SparseBooleanArray keys come out in ascending order, so copied text follows
                    // list order. For example, rows 0 and 2 give their two texts joined by a
                    // single newline, with none at the end.
                    text.append(i > 0 ? "\n" : "").append(adapter.copy(selected.keyAt(i)));
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.messages), text));
                Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show();
                mode.finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs after either action and on plain dismissal, so the next action mode starts with
        // nothing selected.
        adapter.removeSelection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The rows shown are read now; the read report (ClearMessagesService) collects them.
        Cursor shown = adapter.getCursor();
        SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();
        ContentValues read = new ContentValues();
        read.put("READ_FLAG", 0);
        // A null cursor or an empty one, where moveToFirst returns false, runs no update; only the
        // badge is refreshed.
        if (shown != null && shown.moveToFirst()) {
            do {
                db.update("MESSAGES", read, "ID = ?", new String[]{shown.getString(shown.getColumnIndex("ID"))});
            } while (shown.moveToNext());
        }
        // The unread count is queried after the updates, so the badge reflects the rows just
        // marked.
        ShortcutBadger.applyCount(getApplicationContext(), DBUtility.QueryDBGetNoOfUnreadMsg(this));
    }

    @Override
    public void onBackPressed() {
        if ("Notification".equals(FromClass)) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity forward and drops the activities above it;
            // finish then closes this screen as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
