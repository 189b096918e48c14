/*
 * Binds bookmarked posts from a database cursor into RecyclerView rows and reports row taps to a
 * registered listener. The inherited cursor adapter calls onCreateViewHolder to inflate a row,
 * with this adapter as the row's click listener, and calls onBindViewHolder with the cursor on
 * that row's record. Binding reads the TITLE, POSTED_DATE, IMG_URL and AUTHOR columns and fills
 * the holder's text views. It takes the image from a file in app storage or, on a fast connection,
 * from the URL. A click finds the row's position in its RecyclerView and passes the view, the
 * position and that position's cursor to the listener.
 */
package com.valbetia.vibrantwriter.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbetia.vibrantwriter.R;
import com.valbetia.vibrantwriter.utils.Utility;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BookmarkMessageAdapter
        extends RecyclerViewCursorAdapter<BookmarkMessageAdapter.CursorListRowHolder>
        implements View.OnClickListener {
    /**
     * Receives row taps. It stays null until setOnItemClickListener is called, and until then taps
     * are ignored.
     */
    private OnItemClickListener onItemClickListener;
    private final LayoutInflater layoutInflater;
    private Context viewContext;
    /**
     * Holds the holder from the latest onBindViewHolder call; each bind overwrites it before
     * filling its views.
     */
    CursorListRowHolder viewHolder;
    /**
     * The row most recently inflated by onCreateViewHolder; each new row replaces it.
     */
    private View view;
    private static final String TAG = "BookmarkMessageAdapter";

    /**
     * @param cursor The cursor from which to get the data.
     * @param context The context
     */
    public BookmarkMessageAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        // The inflater is built once from the constructor context and reused for every row.
        layoutInflater = LayoutInflater.from(context);
        viewContext = context;
    }

    @SuppressLint("LongLogTag")
    @Override
    public CursorListRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = layoutInflater.inflate(R.layout.bookmarked_msg_adapter_view, parent, false);
        // One adapter instance is the click listener for all rows, so onClick works out which row
        // was tapped from its layout position.
        view.setOnClickListener(this);
        Log.d(TAG, "inside onCreateViewHolder");
        return new CursorListRowHolder(view);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(CursorListRowHolder vh, Cursor cursor) {
        viewHolder = vh;
        int position = cursor.getPosition();
        Log.d(TAG, "position holder = "+position);
        // Both typefaces are loaded from the app's assets on each bind, so the font files must be
        // present there.
        Typeface Roboto_Light = Typeface.createFromAsset(viewContext.getAssets(), "Roboto-Light.ttf");
        Typeface Roboto_Medium = Typeface.createFromAsset(viewContext.getAssets(), "Roboto-Medium.ttf");
        // getColumnIndex returns -1 for a column the cursor lacks, so the query must include these
        // four exact column names.
        String title = cursor.getString(cursor.getColumnIndex("TITLE"));
        String cursorDate = cursor.getString(cursor.getColumnIndex("POSTED_DATE"));
        String imgURL = cursor.getString(cursor.getColumnIndex("IMG_URL"));
        String cursorAuthor = cursor.getString(cursor.getColumnIndex("AUTHOR"));
        // Keeps only the text before the first space, so "Jane Doe" becomes "Jane"; a name with no
        // space is kept whole.
        String author = cursorAuthor.split(" ")[0].trim();
        Log.d(TAG, "title = "+title);
        SimpleDateFormat postedDateSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stays null when the string does not match the year-month-day, 24-hour pattern;
        // Utility.setDateString then receives null.
        Date date = null ;
        try {
            date = postedDateSimpleDateFormat.parse(cursorDate);// convert posted_date from string to date
            Log.d(TAG, "date = "+date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        viewHolder.tvTitle.setTypeface(Roboto_Medium);
        // fromHtml renders tags and entities in the title, so markup shows as styled text instead
        // of raw characters.
        viewHolder.tvTitle.setText(Html.fromHtml(title));
        viewHolder.tvDate.setText(Utility.setDateString(date));
        viewHolder.tvDate.setTypeface(Roboto_Light);
        viewHolder.tvAuthor.setTypeface(Roboto_Light);
        viewHolder.tvAuthor.setText(author);

        // The row may be recycled, so the previous bookmark's image is cleared first. A null URL
        // gives a grey background. A URL of 5 characters or fewer shows no image. Any other URL
        // prefers a local copy over the network.
        viewHolder.ivImage.setImageDrawable(null);
        if(imgURL != null) {
            if(imgURL.length() > 5){
                String encodedUrl = imgURL.replace('/', 'a');
                String ImgName = "img"+encodedUrl;
                Log.d(TAG, "ImgName"+ImgName);
                // Utility.isfileExist chooses between the local copy and the network; the File
                // below then checks the same name under getFilesDir again before loading.
                if (Utility.isfileExist(viewContext, ImgName)) {
                    try {
                        File ImgFile = new File(viewContext.getFilesDir().getAbsolutePath()+"/"+ImgName);
                        if (ImgFile.exists()) {
                            Log.d(TAG, "File_path" + ImgFile.getAbsolutePath());
                            Uri imageUri = Uri.fromFile(ImgFile);
                            viewHolder.ivImage.setImageURI(imageUri);
                        }else{ // if not found any image set image with grey background
                            viewHolder.ivImage.setBackgroundColor(viewContext.getResources().getColor(R.color.Grey300));
                        }
                    } catch (Exception e) {
                        // Any exception while building or checking the file is only logged, and
                        // the row's image stays cleared.
                        Log.e(TAG, "error occurred while checking the file");
                    }
                    Log.d(TAG, "fetching from storage fileExist");
                }else {
                    // Without a local copy, the network is used only when Utility.isFastInternet
                    // returns true; otherwise the row shows no image.
                    Boolean networkConnected = Utility.isFastInternet(viewContext);
                    if (networkConnected) {
                        Uri imageUri = Uri.parse(imgURL);
                        viewHolder.ivImage.setImageURI(imageUri);
                        // The view has already been given the URI; the same URI and the original
                        // URL string then go to Utility.callFresco.
                        Utility.callFresco(imageUri, viewContext, imgURL);
                        Log.d(TAG, "Saving_file_from " + TAG);
                    }
                }
            }
        }else{
            viewHolder.ivImage.setBackgroundColor(viewContext.getResources().getColor(R.color.Grey300));
        }
        Log.d(TAG, "inside onBindViewHolder");
    }

    /**
     * Passing null removes the listener, after which onClick does nothing.
     */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {

        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(final View view) {

        if (onItemClickListener != null) {

            // The tapped view is a row, so its parent is cast to RecyclerView;
            // getChildLayoutPosition reads the position at tap time, which stays correct for
            // recycled rows.
            RecyclerView recyclerView = (RecyclerView) view.getParent();
            int position = recyclerView.getChildLayoutPosition(view);
            // Taps on a row that has no layout position are dropped.
            if (position != recyclerView.NO_POSITION) {
                // The inherited getItem supplies the cursor for that position, and the cursor is
                // passed on with the view.
                Cursor cursor = getItem(position);
                onItemClickListener.onItemClicked(view, position,cursor);
            }
        }
    }

    /**
     * Looks up the row's views by id once, so later binds set them without searching the layout
     * again.
     */
    public static class CursorListRowHolder extends RecyclerView.ViewHolder {

        TextView tvDesc;
        TextView tvTitle;
        TextView tvDate;
        TextView tvAuthor;
        final SimpleDraweeView ivImage;

        public CursorListRowHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvAuthor = (TextView) itemView.findViewById(R.id.tvAuthor);
            ivImage = (SimpleDraweeView) itemView.findViewById(R.id.ivImage);
        }
    }

    /**
     * Callback set through setOnItemClickListener; it receives the tapped row view, its position
     * and the cursor from getItem.
     */
    public interface OnItemClickListener {

        void onItemClicked(View view, int position, Cursor cursor);
    }
}
