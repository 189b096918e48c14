/*
 * Downloads one category's RSS feed in the background and stores each article not yet in the local
 * database. doInBackground reads the feed with an XmlPullParser, collecting item values in fields.
 * At each item end tag it looks the article up by link and inserts it if absent; after a
 * successful insert it may start an image download, then posts a notification and broadcasts
 * newPostMessage. Afterwards onPostExecute, on the main thread, updates shared preference flags.
 * For one fixed category URL it clears pending refresh and data fetch flags, and on every run it
 * records whether the database holds any article.
 */
package com.valbetia.vibrantwriter.utils.Rss;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;

import com.valbetia.vibrantwriter.MainActivity;
import com.valbetia.vibrantwriter.R;
import com.valbetia.vibrantwriter.database.wordpressDBUtil.WordPressTableUtility;
import com.valbetia.vibrantwriter.services.ImageDownloadIntentService;
import com.valbetia.vibrantwriter.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This Async task loads the article details of a category feed and saves them in the database.
 * In {@link #doInBackground(String[])} we check if an article is present already; new articles are saved,
 * their image download is started and a notification is sent.
 */
public class GetRssFeedsURL extends AsyncTask<String,Void,Void> {
    SharedPreferences sharedPreferences;
    MainActivity mainActivity;
    Context c;
    private static final String TAG = "GetRssFeedsURL";
    /**
     * count holds the stored-article lookup for the current item's link; i counts item start tags
     * and caps the parse.
     */
    int count=0;
    int i=0;
    int post_id= 0;
    String cat_url=null;
    /**
     * Item fields persist across items and only image_url is reset at each item start, so an item
     * lacking a tag keeps the previous item's value for it.
     */
    String posturl= null;
    String title = null;
    String content=null;
    String date=null;
    String image_url=null;
    String author_name=null;

    public GetRssFeedsURL(Context context) {
        if(context == null)
        {
            // The context is needed for database access, services, notifications, broadcasts and
            // preferences, so a null one is rejected up front.
            throw new IllegalArgumentException("Context can't be null");
        }
        this.c = context;


    }
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(String...cat_Url) {
        try {
            cat_url = cat_Url[0];

            Log.d(TAG,cat_url);

            // The category URL is expected to end with a slash, because feed is appended to it
            // directly.
            URL url   = new URL(cat_url+"feed");

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness is off, so names such as dc:creator and media:thumbnail are
            // matched below as literal prefixed strings.
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(getInputStream(url), "UTF-8");

            boolean insideItem = false;
            Log.d("Async Url", String.valueOf(url));
            int eventType = xpp.getEventType(); //loop until we reach the end of the document

            while (eventType != XmlPullParser.END_DOCUMENT && !insideItem) {

                String tagName = xpp.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equals("item")) {

                            // Incremented at each item start and checked after every parser step
                            // at the bottom of the loop.
                            i++;
                            // An item without a picture must not keep the previous item's.
                            image_url = null;

                        }

                        if (tagName.equals("title")) {
                            title=xpp.nextText();
                            Log.d("TITLE",title);
                        }

                        if (tagName.equals("link")) {
                            posturl=xpp.nextText();
                        }

                        if (tagName.equals("pubDate")) {
                            date=xpp.nextText();

                            // Turns the RSS date form with day name, month name and numeric zone
                            // into yyyy-MM-dd HH:mm:ss in the device's default zone; a
                            // non-matching date throws, and the catch-all below ends the parse
                            // while keeping the items already saved.
                            SimpleDateFormat simpleDateFormatold = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                            SimpleDateFormat simpleDateFormatnew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date dateold = simpleDateFormatold.parse(date);
                            date = simpleDateFormatnew.format(dateold);
                            Log.d("PUBDATE",date+"");

                        }


                        if (tagName.equals("dc:creator")) {
                            author_name=xpp.nextText();
                        }


                        if (tagName.equals("category")) {
                        }


                        if (tagName.equals("content:encoded")) {
                            content=xpp.nextText();
                            // The greedy .* cannot cross line breaks and the loop keeps the last
                            // match, so the final img src the matcher finds becomes the image; a
                            // media:thumbnail later in the same item replaces it.
                            String pattern = ".*<img[^>]*src=\"([^\"]*)";

                            Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
                            final Matcher m = p.matcher(content);
                            while(m.find()){
                                image_url=m.group(1);
                            }
                            Log.d(TAG,"AAAA"+image_url);
                        }


                        if (tagName.equals("post-id")){
                            post_id= Integer.parseInt(xpp.nextText());
                        }

                        if(tagName.equalsIgnoreCase("media:thumbnail")){
                            image_url= xpp.getAttributeValue(null, "url");
                            Log.d("IMAGE-URL",image_url);
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        if (tagName.equals("channel")){
                            insideItem = true;
                        } else if (tagName.equals("item")){

                            // Deduplication is by link alone: an article whose link is already
                            // stored is skipped, with no insert, image download or notification.
                            count =WordPressTableUtility.getRssNumberOfArticles(c,posturl);
                            if(count==0){
                                // Stored with the flag "N", the category URL passed in and the
                                // parsed post id.
                                boolean status = WordPressTableUtility.insertRssArticle(c,author_name,date,title,image_url,posturl,content,"N",cat_Url[0], post_id);
                                if(status){
                                    // The image download starts only when Utility reports a fast
                                    // connection; otherwise the article is still saved and
                                    // notified without it.
                                    if(Utility.isFastInternet(c)){
                                        Intent intent = new Intent(c,ImageDownloadIntentService.class);
                                        intent.putExtra("Imgurl",image_url);
                                        c.startService(intent);
                                    }

                                    // send notification.
                                    Utility.sendNotification(String.valueOf(Html.fromHtml(title)),c.getResources().getString(R.string.app_name),c,99 ,post_id,cat_Url[0]);
                                    // A local broadcast tells receivers in the app that a new
                                    // article was saved.
                                    Intent newPostMessageIntent = new Intent("newPostMessage");
                                    LocalBroadcastManager.getInstance(c).sendBroadcast(newPostMessageIntent);
                                    Log.d(TAG,"data saved recent posts"+author_name+" "+date+" "+title+" "+image_url+" "+cat_url+" "+post_id);
                                } else {
                                    Log.d(TAG, "WordPressTableUtility not saved recent posts");
                                }
                            } else {
                                Log.d(TAG, "WordPressTableUtility not saved recent posts because it is already present");
                            }
                            Log.d(TAG, "POST COUNT == "+i);

                        }
                        break;
                }
                eventType = xpp.next(); //move to next element

                // stop once more than 10 items have been started
                if (i > 10){
                    // Trace: i starts at 0, the eleventh item start raises it to 11, this check
                    // fires right after that event, and the loop ends before that item's end tag,
                    // so at most ten items are looked up and saved per run.
                    insideItem = true;
                }
            }

        }
        catch (MalformedURLException e) {
            Log.d(TAG,e.toString());
        }
        catch (XmlPullParserException e){
            Log.d(TAG,e.toString());
        }
        catch (IOException e) {
            Log.d(TAG,e.toString());
        }
        catch(Exception e){
            // Catches everything else, including date and number parse errors; articles inserted
            // before the failure stay in the database.
            Log.d(TAG,e.toString());
        }
        return null;

    }
    /**
     * Returns null when the connection fails instead of throwing.
     */
    private InputStream getInputStream(URL url) {
        try {
            return url.openConnection().getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Void parser_obj)
    {
        // cat_url was set at the start of doInBackground and is read here after the background
        // work ends.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);

        // if a refresh is pending, clear it and broadcast the new category counts
        boolean refresh = sharedPreferences.getBoolean("getRefreshStatus", false);
        // Only the run for this one category touches the refresh flag, and it broadcasts
        // newNoOfCategories only when a refresh was pending.
        if(cat_url.equalsIgnoreCase("http://www.blog-site.example/category/a-fresh-review/")){
            if(refresh){
                sharedPreferences.edit().putBoolean("getRefreshStatus",false).apply();
                Intent newPostMessageIntent = new Intent("newNoOfCategories");
                LocalBroadcastManager.getInstance(c).sendBroadcast(newPostMessageIntent);
            }

        }

        if(cat_url.equalsIgnoreCase("http://www.blog-site.example/category/a-fresh-review/")){
            // The same category run clears getDataFetchStatus whether or not a refresh was
            // pending.
            sharedPreferences.edit().putBoolean("getDataFetchStatus",false).apply();
        }

        // This local count shadows the field, and the lookup takes only the context, so it is not
        // tied to this category; getRssFeedsUrl ends true only when the count is above zero.
        int count= WordPressTableUtility.getNumberOfArticles(c);
        if(count>0){
            Log.d(TAG,"if count = "+count);
            sharedPreferences.edit().putBoolean("getRssFeedsUrl",true).apply();
        } else {
            Log.d(TAG,"else count = "+count);
            sharedPreferences.edit().putBoolean("getRssFeedsUrl",false).apply();
        }

    }
}
