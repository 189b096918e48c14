/*
 * A CursorAdapter that shows message rows, one per row of the cursor. bindView gives each row its
 * time and a date header that appears only where the day differs from the row before. It also
 * shows an unread-count banner where READ_FLAG goes from 0 to 1, and adds a load-earlier button on
 * the first row. That button's click raises the query limit and swaps the cursor. A position-keyed
 * selection set backs toggleSelection and getSelectedCount, while remove and copy read rows from
 * the static cursor by position.
 */
package com.valbetia.vibrantwriter.pushmessages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.valbetia.vibrantwriter.R;
import com.valbetia.vibrantwriter.database.DBHelper;
import com.valbetia.vibrantwriter.database.DBUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class MessageListItem extends CursorAdapter {
    private static final String TAG = "MessageListItem";

    /**
     * The field is static, so every instance shares the cursor of the adapter built last. The
     * constructor and the load-earlier click assign it, and remove and copy move this cursor.
     */
    static Cursor cursor;
    TextView TvDisc, TvTime,TvDateBox,UnReadMsgBox;
    /**
     * Stays 0 until a load returns as many rows as the full message count, then becomes 1 and the
     * button keeps its gray "no earlier" label on later binds.
     */
    int flagLoadEarlierMsg=0;
    int TotalUNreadMsg=0;
    View v;
    int noOfRecordsinMsg;
    Cursor loadedMessages;
    /**
     * Holds only true entries keyed by list position, because selectView deletes an entry rather
     * than storing false, so its size is the selected count.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Row limit passed to QueryDBMessage; each click adds msgIncrement, so the limit goes 25, 50,
     * 75.
     */
    int msgLimit = 25;
    int msgIncrement = 25;
    RelativeLayout rlTop;
    String NoOfUnreadMesg;
    Button btnMoreMessages;
    Context context;
    public MessageListItem(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        this.cursor = cursor;
        this.context=context;
        mSelectedItemsIds = new SparseBooleanArray(1);
        Fresco.initialize(context);
        Log.d(TAG, "Fresco.initialize getting called properly");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        Log.d(TAG, "just before retrun (LayoutInflater)");

        // Inflated without attaching to the parent; bindView then fills every widget and sets each
        // visibility both ways, so a recycled view carries no state from an earlier row.
        return LayoutInflater.from(context).inflate(R.layout.messageview_all_item, parent, false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "LongLogTag"})
    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {


        this.v = view;


        DBHelper.getInstance(context).getWritableDatabase();
        Typeface Roboto_Light = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");

        rlTop = (RelativeLayout) view.findViewById(R.id.rlTop);
        UnReadMsgBox= (TextView) view.findViewById(R.id.UnReadMsgBox);
        TvDateBox= (TextView) view.findViewById(R.id.TvDateBox);
        TvDisc = (TextView) view.findViewById(R.id.TvDisc);
        TvTime = (TextView) view.findViewById(R.id.TvTime);
        TvDisc.setTypeface(Roboto_Light);
        TvTime.setTypeface(Roboto_Light);

        cursor.getInt(cursor.getColumnIndex("MSG_SYSTEM_ID"));

        // The total message count is queried on every bind and drives both the button's visibility
        // and the click's stop test.
        noOfRecordsinMsg=DBUtility.CountnoOfRecordsinMsg(context);

        btnMoreMessages=(Button) view.findViewById(R.id.btnMoreMessages);

        // "load earlier" button only on the first row when there are more than 25 messages
        if(cursor.getPosition()==0 && noOfRecordsinMsg > 25){
                Log.d("FavFlagNoOfUnread","" + noOfRecordsinMsg);
                    if(flagLoadEarlierMsg==0) {
                        btnMoreMessages.setText(" LOAD EARLIER MESSAGES ");

                    }else{
                        btnMoreMessages.setText(" NO EARLIER MESSAGES ");
                        btnMoreMessages.setBackgroundColor(Color.GRAY);
                    }

                btnMoreMessages.setVisibility(View.VISIBLE);
                Log.d("FavFlagNoOfUnread","b" + btnMoreMessages.getVisibility());
        }else{
            btnMoreMessages.setVisibility(View.GONE);
            Log.d("FavFlagVisibilityinelse","" + btnMoreMessages.getVisibility());
        }

        // On each click the limit grows and the query runs again. While the flag is 0,
        // changeCursor swaps in the new rows and the static cursor is updated so remove and copy
        // see them. With 60 messages, a limit of 50 loads 50 rows and 75 loads 60, which matches
        // the count and sets the flag.
        btnMoreMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                msgLimit = msgLimit + msgIncrement;
                loadedMessages = DBUtility.QueryDBMessage(context, msgLimit);
                if (flagLoadEarlierMsg == 0) {
                    changeCursor(loadedMessages);
                    MessageListItem.cursor = loadedMessages;
                    if (noOfRecordsinMsg == loadedMessages.getCount()) {
                        flagLoadEarlierMsg = 1;
                        btnMoreMessages.setText(" NO EARLIER MESSAGES ");
                        btnMoreMessages.setBackgroundColor(Color.GRAY);

                    }
                }
                else {
                    // Once every message is loaded, the cursor just queried is closed without
                    // being shown.
                    loadedMessages.close();
                    btnMoreMessages.setText(" NO EARLIER MESSAGES ");
                    btnMoreMessages.setBackgroundColor(Color.GRAY);
                }
            }
        });

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        String Todaydate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        // Yesterday is taken as now minus 86,400,000 ms and then formatted as a date.
        String Yesterdaydate=new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis()-1000*60*60*24));
        Date todaydate = null;
        Date lastdate = null;
        Date yesterdaydate = null;



        String DATE_TIME = cursor.getString(cursor.getColumnIndex("DATETIME_SENT"));

        // DATETIME_SENT is split on whitespace into a date token in yyyy/MM/dd and a time token.
        // Only hour and minute are shown, so "14:05:30" shows as "14:05".
        StringTokenizer tk = new StringTokenizer(DATE_TIME);
        String LastDate = tk.nextToken();
        String time = tk.nextToken();
        String[] myStringArray =  time.split(":");
        String hour=myStringArray[0];
        String minute=myStringArray[1];
        TvTime.setText(hour + ":" + minute);

        // If any parse fails, the stack trace is printed and that Date stays null.
        try {

            todaydate = formatter.parse(Todaydate);
            lastdate = formatter.parse(LastDate);
            yesterdaydate = formatter.parse(Yesterdaydate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        String prevDate = null;

        // check for Grouping with Prev Date
        if(cursor.getPosition() > 0 && cursor.moveToPrevious()){
            String prevDateTime = cursor.getString(cursor.getColumnIndex("DATETIME_SENT"));
            StringTokenizer  tokenizer  = new StringTokenizer (prevDateTime);
            prevDate    = tokenizer.nextToken(); // First Token
            cursor.moveToNext();
        }

        // The header is hidden when this row has the same day as the row above, so each day group
        // shows its header once.
        if(prevDate != null && prevDate.equals(LastDate) ){
            TvDateBox.setVisibility(View.GONE);
        }
        else {

            if (todaydate.equals(lastdate)) {

                TvDateBox.setText("Today");


            } else if (yesterdaydate.equals(lastdate)) {
                TvDateBox.setText("Yesterday");
            } else {
                // Dates other than today and yesterday are shown as two-digit day, short month
                // name and year.
                String DisplayDate = new SimpleDateFormat("dd MMM, yyyy").format(lastdate);
                TvDateBox.setText(DisplayDate);
            }
            TvDateBox.setVisibility(View.VISIBLE);
        }
        int CurrentReadFlag=cursor.getInt(cursor.getColumnIndex("READ_FLAG"));
        int PrevReadFlag=0;

        // The first row has no previous row and keeps PrevReadFlag at 0.
        if(cursor.getPosition() > 0 && cursor.moveToPrevious()){
            PrevReadFlag=cursor.getInt(cursor.getColumnIndex("READ_FLAG"));
            cursor.moveToNext();
        }

        // Any exception is ignored, so the fields keep the values from the last successful bind.
        try{
            TotalUNreadMsg=DBUtility.QueryDBGetNoOfUnreadMsg(context);
            NoOfUnreadMesg=String.valueOf(TotalUNreadMsg);
        }catch (Exception e){

        }

        // With READ_FLAG values 0, 0, 1, 1 down the list, the banner appears only on the third
        // row. If the first row's flag is 1, it appears there.
        if(TotalUNreadMsg > 0 && CurrentReadFlag==1 && PrevReadFlag==0){
            UnReadMsgBox.setText(" " + NoOfUnreadMesg+ " unread messages " );
            UnReadMsgBox.setVisibility(View.VISIBLE);
        }else{
            UnReadMsgBox.setVisibility(View.GONE);
        }

        // DESCRIPTION is rendered as HTML, and LinkMovementMethod makes its links clickable inside
        // the TextView.
        TvDisc.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("DESCRIPTION"))));
        TvDisc.setMovementMethod(LinkMovementMethod.getInstance());


    }

    public boolean isEnabled(int position)
    {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * The shared cursor is moved to the position and the row's ID is deleted from the database.
     * The cursor is not requeried here.
     */
    public void remove(int position) {

        cursor.moveToPosition(position);
        int messageId = cursor.getInt(cursor.getColumnIndex("ID"));
        DBUtility.QueryDBDeleteMessage(context, messageId);

    }

    /**
     * Counts again on each call rather than returning the field cached by bindView.
     */
    public int getNoOfRecordsinMsg() {
        return DBUtility.CountnoOfRecordsinMsg(context);
    }


    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * Moves the shared cursor and returns the raw DESCRIPTION string, which is the HTML source
     * rather than the rendered text.
     */
    public String copy(int position) {
        cursor.moveToPosition(position);
        return cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
    }

    /**
     * Replaces the array, which clears every selection.
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray(1);
    }

    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
    }

    /**
     * SparseBooleanArray.get returns false for a position that was never stored.
     */
    public boolean isPositionChecked(int position) {
        return mSelectedItemsIds.get(position);
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live array, so later selection changes show through it.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }
}
