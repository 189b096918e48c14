/*
 * Runs a blog search on a background thread and turns the RSS results into a list of PostDetail
 * objects for a listener. onPreExecute empties a static list. doInBackground reads the feed with
 * an XmlPullParser and appends one PostDetail at each item end tag. onPostExecute then hands that
 * same list to the OnPostDetailsListener on the main thread. Values for the current item sit in
 * instance fields while it is read, but the result list is shared by every instance and by
 * getPostlist.
 */
package com.valbetia.vibrantwriter.utils.Rss;

import android.os.AsyncTask;
import android.util.Log;

import com.valbetia.vibrantwriter.utils.PostDetail;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fetches the search results feed and parses its items into {@link PostDetail} objects.
 */
public class GetRssFeedsSearchUrl extends AsyncTask<String,Void,ArrayList<PostDetail>>{

    /**
     * Static, so all task instances and getPostlist read and write this single list.
     */
    static ArrayList<PostDetail> postlist=new ArrayList<>();
    private final OnPostDetailsListener postlistner;
    int post_id = 0;

    ArrayList<String> cat_name= new ArrayList<>();

    /**
     * These item fields are overwritten tag by tag and only cat_name and image_url are reset at
     * each item start, so an item lacking a tag keeps the previous item's value for it.
     */
    String posturl     = null;
    String title      = null;
    String content=null;
    String date=null;
    String image_url=null;
    String author_name=null;
    int i;


    public GetRssFeedsSearchUrl(OnPostDetailsListener postlistner){
        this.postlistner=postlistner;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        // Each search starts from an empty list, so earlier results are not shown again.
        postlist.clear();

    }

    @Override
    protected ArrayList<PostDetail> doInBackground(String... search){
        try {

            // the search term goes into a query parameter, so it has to be encoded
            String query = search[0] == null ? null : URLEncoder.encode(search[0], "UTF-8");
            Log.d("RSS Feed","http://www.blog-site.example/?s="+ query+"&feed=rss2");
            URL url   = new URL("http://www.blog-site.example/?s="+ query+"&feed=rss2");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness is off, so getName returns prefixed names such as dc:creator and
            // content:encoded whole, and they are matched below as literal strings.
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(getInputStream(url), "UTF-8");

            boolean insideItem = false;

            int eventType = xpp.getEventType(); //loop until we reach the end of the document

            // The loop also ends when the channel end tag sets insideItem, so nothing after the
            // channel is read.
            while (eventType != XmlPullParser.END_DOCUMENT && !insideItem) {

                String tagName = xpp.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equals("item")) {
                            // Each item gets its own categories and no earlier item's picture.
                            cat_name = new ArrayList<>();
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

                            // Converts the RSS date form (day name, day, month name, year, time,
                            // numeric zone) to yyyy-MM-dd HH:mm:ss in the device's default zone,
                            // since the output formatter has no zone set; a date that does not
                            // match throws ParseException, which ends the whole parse.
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
                            cat_name.add(xpp.nextText());
                        }


                        if (tagName.equals("content:encoded")) {
                            content=xpp.nextText();
                            // Without DOTALL the greedy leading .* stays within one line, and the
                            // loop keeps overwriting image_url, so the last img src the matcher
                            // finds wins; content with no img leaves the value as it was.
                            String pattern = ".*<img[^>]*src=\"([^\"]*)";

                            Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
                            final Matcher m = p.matcher(content);
                            while(m.find()){
                                image_url=m.group(1);
                            }

                        }

                        if (tagName.equals("post-id")){
                            post_id= Integer.parseInt(xpp.nextText());
                        }

                        // Whichever of content:encoded and media:content comes later in an item
                        // sets its final image_url.
                        if(tagName.equalsIgnoreCase("media:content")){
                            image_url= xpp.getAttributeValue(null, "url");
                            Log.d("IMAGE-URL",image_url);
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        if (tagName.equals("channel")){
                            insideItem = true;
                        } else if (tagName.equals("item")){
                            // cat_name was replaced with a fresh list at this item's start, so
                            // later items never append to the list passed here.
                            postlist.add(new PostDetail(post_id
                                    ,cat_name,title,date,content,image_url,author_name,posturl));

                        }
                        break;
                }
                eventType = xpp.next(); //move to next element
            }

        }
        catch (MalformedURLException e) {
            // Each caught failure only prints its trace and falls through to the return, so the
            // caller gets the items parsed before the failure, possibly none.
            e.printStackTrace();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return postlist;
    }

    private InputStream getInputStream(URL url) throws IOException {
        return url.openConnection().getInputStream();
    }

    /**
     * Returns the same static list the task fills, so its contents change while a search runs.
     */
    public static ArrayList<PostDetail> getPostlist(){

        return postlist;
    }

    @Override
    protected void onPostExecute(ArrayList<PostDetail> result){

        // Runs on the main thread and passes the shared static list itself.
        postlistner.onPostDetailsCompleted(result);

    }
}
