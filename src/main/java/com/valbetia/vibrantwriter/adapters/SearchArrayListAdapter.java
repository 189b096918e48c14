/*
 * Binds a list of posts to RecyclerView rows, showing each post's title, posted date, the author's
 * first name and a picture. The list sits in a static field that the constructor replaces, so
 * getPostDetails returns whatever the most recently built adapter was given. Each holder sends row
 * clicks to the listener set through setOnItemClickListener. onBindViewHolder fills a row, loading
 * its picture from a file in app storage when one is found, or from the network when the
 * connection is fast.
 */
package com.valbetia.vibrantwriter.adapters;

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
import com.valbetia.vibrantwriter.utils.PostDetail;
import com.valbetia.vibrantwriter.utils.Utility;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SearchArrayListAdapter extends RecyclerView.Adapter<SearchArrayListAdapter.ArrayListSearchRowHolder> {
    /**
     * Static, so every instance shares it and each constructor call replaces it for all of them.
     */
    static ArrayList<PostDetail> postDetails;
    View v;
    ArrayListSearchRowHolder viewHolder;
    private Context mContext;
    private final LayoutInflater layoutInflater;
    private static final String TAG = "SearchArrayListAdapter";
    /**
     * Null until setOnItemClickListener is called; clicks before then do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {

        this.onItemClickListener = onItemClickListener;
    }

    public SearchArrayListAdapter(Context context, ArrayList<PostDetail> postDetails) {
        this.postDetails = postDetails;

        layoutInflater = LayoutInflater.from(context);
        mContext = context;
    }


    @Override
    public ArrayListSearchRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        v = layoutInflater.inflate(R.layout.fragment_pager_view_adapter, viewGroup, false);
        final ArrayListSearchRowHolder arrayListSearchRowHolder = new ArrayListSearchRowHolder(v);

        return arrayListSearchRowHolder;
    }

    @Override
    public void onBindViewHolder(ArrayListSearchRowHolder holder, final int position) {

        viewHolder = holder;

        Typeface Roboto_Light = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Light.ttf");
        Typeface Roboto_Medium = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Medium.ttf");

        String title = postDetails.get(position).getTitle();
        String arrDate = postDetails.get(position).getDate();
        String imgURL = postDetails.get(position).getImage_url();
        String authorName = postDetails.get(position).getAuthor_name();

        // Keeps only the text before the first space, so "Editor Team" shows as "Editor"; a name
        // with no space is shown whole.
        String author = authorName.split(" ")[0].trim();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stays null when arrDate does not match the pattern, for example a value with no time
        // part, and that null is what Utility.setDateString then receives.
        Date date=null;
        try {
            date = simpleDateFormat.parse(arrDate);
            Log.d("date = ", " " + date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        viewHolder.tvTitle.setText(Html.fromHtml(title));
        viewHolder.tvTitle.setTypeface(Roboto_Medium);
        viewHolder.tvDate.setText(Utility.setDateString(date));
        viewHolder.tvDate.setTypeface(Roboto_Light);
        viewHolder.tvAuthor.setTypeface(Roboto_Light);
        viewHolder.tvAuthor.setText(author);
        // The row may be recycled, so the previous post's image is cleared first.
        viewHolder.ivImage.setImageDrawable(null);
        if (imgURL != null) {
            // A URL of five characters or fewer shows no picture and no grey background.
            if (imgURL.length() > 5) {
                // The stored file name is "img" followed by the URL with each '/' turned into 'a',
                // so "a/b/c.png" is looked up as "imgaabac.png" in the app's files directory.
                String xm = imgURL.replace('/', 'a');
                String ImgName = "img" + xm;
                Log.d(TAG, "ImgName" + ImgName);
                if (Utility.isfileExist(mContext, ImgName)) {
                    File ImgFile = null;
                    try {
                        ImgFile = new File(mContext.getFilesDir().getAbsolutePath() + "/" + ImgName);
                        // If the file is not at the path built here, the row gets the grey
                        // background instead of a picture.
                        if (ImgFile.exists()) {

                            Log.d("File_path", "" + ImgFile.getAbsolutePath());
                            Uri imageUri = Uri.fromFile(ImgFile);

                            viewHolder.ivImage.setImageURI(imageUri);
                        } else {
                            viewHolder.ivImage.setBackgroundColor(mContext.getResources().getColor(R.color.Grey300));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "error occurred while checking the file");
                    }

                    Log.d(TAG, "fetching from storage fileExist");
                } else {
                    // With no stored file, the picture loads only on a fast connection; otherwise
                    // the row has neither picture nor grey background.
                    Boolean networkConnected = Utility.isFastInternet(mContext);
                    if (networkConnected) {
                        Uri imageUri = Uri.parse(imgURL);
                        viewHolder.ivImage.setImageURI(imageUri);
                        // The raw URL string is passed as well; later binds look for a stored file
                        // named from that same string.
                        Utility.callFresco(imageUri, mContext, imgURL);
                        Log.d(TAG, "Saving_file_from CommunityJsonAdapter");
                    }

                }
            }
        } else {
            viewHolder.ivImage.setBackgroundColor(mContext.getResources().getColor(R.color.Grey300));
        } // end of else
    }  //end of bind view holder

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return (null != postDetails ? postDetails.size() : 0);
    }


    public class ArrayListSearchRowHolder extends RecyclerView.ViewHolder {

        TextView tvDate, tvTitle, tvDesc, tvAuthor;
        ImageView ivImage;


        public ArrayListSearchRowHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            ivImage = (ImageView) view.findViewById(R.id.ivImage);
            // Looked up through itemView, which the ViewHolder constructor sets to the same view
            // passed in.
            tvAuthor = (TextView) itemView.findViewById(R.id.tvAuthor);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // Reports the row's layout position at click time, which can differ from
                        // the position it was bound at if the list changed since.
                        onItemClickListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * Returns the list from the most recently constructed adapter, or null before any adapter has
     * been built.
     */
    public static ArrayList<PostDetail> getPostDetails() {
        return postDetails;
    }


}
