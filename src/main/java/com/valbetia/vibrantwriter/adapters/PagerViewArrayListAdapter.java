/*
 * Lists blog posts held as string maps in a RecyclerView, showing a title, a date and an image for
 * each row. Each map is read through the keys title, content, date and image_url. onBindViewHolder
 * fills the holder's title and date text. It takes the image from a file in app storage or, on a
 * fast connection, from the URL. getItemCount treats a null list as empty.
 */
package com.valbetia.vibrantwriter.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbetia.vibrantwriter.R;
import com.valbetia.vibrantwriter.utils.Utility;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Adapter that shows blog posts held in a list of maps.
 */

public class PagerViewArrayListAdapter extends RecyclerView.Adapter<PagerViewArrayListAdapter.ArrayListRowHolder> {
    /**
     * The caller's list itself; the row at each position shows the map at that index.
     */
    ArrayList<HashMap<String, String>> blogListItem;
    private final LayoutInflater layoutInflater;
    private Context mContext;
    View v;
    ArrayListRowHolder viewHolder;
    private static final String TAG = "PagerViewArrayListAdapter";

    public PagerViewArrayListAdapter(Context context, ArrayList<HashMap<String, String>> blogListItem){
        this.blogListItem = blogListItem;
        this.layoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public ArrayListRowHolder onCreateViewHolder(ViewGroup parent, int i) {
        v = layoutInflater.inflate(R.layout.fragment_pager_view_adapter, parent, false);
        ArrayListRowHolder arrayListRowHolder = new ArrayListRowHolder(v);
        return arrayListRowHolder;
    }

    /**
     * The log tag is 25 characters, above the 23 that lint checks for, so the length warning is
     * suppressed.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(ArrayListRowHolder arrayListRowHolder, int i) {
        viewHolder = arrayListRowHolder;
        Typeface Roboto_Light = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Light.ttf");
        Typeface Roboto_Medium = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Medium.ttf");

        // A key missing from the map reads as null; a null image_url takes the grey-background
        // branch below.
        String title  = blogListItem.get(i).get("title");
        String desc = blogListItem.get(i).get("content");
        String arrDate = blogListItem.get(i).get("date");
        String imgURL = blogListItem.get(i).get("image_url");
        Log.d(TAG, "title = "+title+" desc = "+desc+" arrDate = "+arrDate+" imgURL = "+imgURL);

        String description = desc.replaceAll("<img.+/(img)*>", "");
        String properDesc = description.replaceAll("<[^>]*>", "");
        SimpleDateFormat postedDateSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stays null when the date string does not parse; the exception is printed and the row
        // still binds.
        Date date = null;
        try {
            date = postedDateSimpleDateFormat.parse(arrDate);// convert posted_date from string to date
            Log.d("date = ", " "+date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Titles may carry HTML tags or entities, which fromHtml turns into styled text.
        viewHolder.tvTitle.setText(Html.fromHtml(title));
        viewHolder.tvTitle.setTypeface(Roboto_Medium);
        viewHolder.tvDate.setText(Utility.setDateString(date));
        viewHolder.tvDate.setTypeface(Roboto_Light);

        // The row may be recycled, so the previous post's image is cleared first. A null URL gives a
        // grey background. A URL of 5 characters or fewer shows no image. Any other URL prefers a
        // local copy.
        viewHolder.ivImage.setImageDrawable(null);
        if(imgURL != null) {
            if(imgURL.length() > 5){
                String encodedUrl = imgURL.replace('/', 'a');
                String ImgName = "img"+encodedUrl;
                Log.d(TAG, "ImgName"+ImgName);
                // A stored copy is used first; the File check under getFilesDir repeats the test
                // before the URI is set.
                if (Utility.isfileExist(mContext, ImgName)) {
                    try {
                        File ImgFile = new File(mContext.getFilesDir().getAbsolutePath()+"/"+ImgName);
                        if (ImgFile.exists()) {
                            Log.d("File_path", "" + ImgFile.getAbsolutePath());
                            Uri imageUri = Uri.fromFile(ImgFile);
                            viewHolder.ivImage.setImageURI(imageUri);
                        }else{ // if not found any image set image with grey background
                            viewHolder.ivImage.setBackgroundColor(mContext.getResources().getColor(R.color.Grey300));
                        }
                    } catch (Exception e) {
                        // Exceptions here are logged and swallowed, so the row ends with its image
                        // cleared.
                        Log.e(TAG, "error occurred while checking the file");
                    }
                    Log.d(TAG, "fetching from storage fileExist");
                }else {
                    // No network request happens unless Utility.isFastInternet returns true. In
                    // that case the plain ImageView gets the remote URI, and Utility.callFresco
                    // gets the URI and the URL.
                    Boolean networkConnected = Utility.isFastInternet(mContext);
                    if (networkConnected) {
                        Uri imageUri = Uri.parse(imgURL);
                        viewHolder.ivImage.setImageURI(imageUri);
                        Utility.callFresco(imageUri, mContext, imgURL);
                        Log.d(TAG, "Saving_file_from CommunityJsonAdapter");
                    }
                }
            }
        }else{
            viewHolder.ivImage.setBackgroundColor(mContext.getResources().getColor(R.color.Grey300));
        }
    }

    @Override
    public int getItemCount() {
        // A null list means no rows.
        return (blogListItem != null) ? blogListItem.size():0;
    }

    /**
     * Looks up the title, date and image views once for each inflated row, so binds can reuse
     * them.
     */
    public class ArrayListRowHolder extends RecyclerView.ViewHolder {

        TextView tvDesc;
        TextView tvTitle;
        TextView tvDate;
        ImageView ivImage;

        public ArrayListRowHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            ivImage = (ImageView) view.findViewById(R.id.ivImage);
        }
    }
}
