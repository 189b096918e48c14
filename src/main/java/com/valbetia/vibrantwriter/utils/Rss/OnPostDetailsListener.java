package com.valbetia.vibrantwriter.utils.Rss;

import com.valbetia.vibrantwriter.utils.PostDetail;

import java.util.ArrayList;

/**
 * An interface for Async Tasks GetRssFeedsSearchUrl
 */
public interface OnPostDetailsListener {

    // Notify change in list, on completion of AsyncTask
   void onPostDetailsCompleted(ArrayList<PostDetail> postlist);


   // Notify error

    void  onPostDetailsError( String errorMsg );

}
