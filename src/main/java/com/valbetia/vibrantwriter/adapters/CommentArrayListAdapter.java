/*
 * Shows a list of CommentDetail objects as RecyclerView rows with comment text, author name and
 * posting date. The adapter keeps the caller's list as given, and onCreateViewHolder inflates
 * comment_view_adapter rows. onBindViewHolder reads the entry at the bound position and fills the
 * holder's three text views, and getItemCount treats a null list as empty.
 */
package com.valbetia.vibrantwriter.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbetia.vibrantwriter.R;
import com.valbetia.vibrantwriter.utils.CommentDetail;
import com.valbetia.vibrantwriter.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommentArrayListAdapter extends RecyclerView.Adapter<CommentArrayListAdapter.ArrayListCommentRowHolder> {
    /**
     * This is the list object passed to the constructor, not a copy, so changes the caller makes
     * to it are what later binds read.
     */
    ArrayList<CommentDetail> commentDetails;
    private final LayoutInflater layoutInflater;
    private Context mContext;
    View v;
    /**
     * Reassigned to each bind's holder before that holder's views are set.
     */
    ArrayListCommentRowHolder viewHolder;
    private static final String TAG = "CommentArrayListAdapter";

    public CommentArrayListAdapter(Context context, ArrayList<CommentDetail> commentDetails){
        this.commentDetails = commentDetails;
        this.layoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public ArrayListCommentRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        v = layoutInflater.inflate(R.layout.comment_view_adapter, parent, false);
        ArrayListCommentRowHolder arrayListRowHolder = new ArrayListCommentRowHolder(v);
        return arrayListRowHolder;
    }

    @Override
    public void onBindViewHolder(ArrayListCommentRowHolder holder, int position) {
        viewHolder = holder;
        Typeface Roboto_Light = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Light.ttf");
        Typeface Roboto_Medium = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Medium.ttf");

        String name = commentDetails.get(position).getName();
        // The content is trimmed so that leading and trailing whitespace from the source adds no
        // blank space once fromHtml renders it.
        String comment = commentDetails.get(position).getContent().trim();
        String commentDate= commentDetails.get(position).getDate();

        SimpleDateFormat postedDateSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stays null if commentDate does not parse as year-month-day with 24-hour time. The
        // ParseException is printed, and binding goes on with a null date for
        // Utility.setDateString.
        Date date = null;
        try {
            date = postedDateSimpleDateFormat.parse(commentDate);// convert posted_date from string to date
            Log.d("date = ", " "+date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        viewHolder.tvComment.setText(Html.fromHtml(comment));
        viewHolder.tvComment.setTypeface(Roboto_Light);
        viewHolder.tvCommentDate.setText(Utility.setDateString(date));
        viewHolder.tvCommentDate.setTypeface(Roboto_Light);
        viewHolder.tvCommentAuthor.setTypeface(Roboto_Light);
        viewHolder.tvCommentAuthor.setText(name);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of an exception.
        return (commentDetails != null) ? commentDetails.size():0;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its enclosing adapter.
     */
    public class ArrayListCommentRowHolder extends RecyclerView.ViewHolder {

        TextView tvComment;
        TextView tvCommentDate;
        TextView tvCommentAuthor;

        public ArrayListCommentRowHolder(View view) {
            super(view);
            tvComment = (TextView) view.findViewById(R.id.tvComment);
            tvCommentAuthor = (TextView) view.findViewById(R.id.tvCommentAuthor);
            // The super call sets itemView to this same view, so this lookup finds the view
            // exactly as the two lookups above do.
            tvCommentDate = (TextView) itemView.findViewById(R.id.tvCommentDate);
        }
    }
}
