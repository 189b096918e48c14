/*
 * Sends Volley GET requests to a blog's JSON API for the post list, search results, a single
 * post's comments and category-limited recent posts, and submits comments. Each request is queued
 * on AppController's request queue and handled in anonymous listeners when the response arrives.
 * Responses are parsed with org.json: each handler walks a "posts" array, or one post's "comments"
 * array, reading per-post fields and taking only the first entry of the categories and attachments
 * arrays. Parsed comments go into the static commentlist, which getComments hands out, and the
 * category request records in the default SharedPreferences whether any articles exist. Because
 * the requests are asynchronous, the shared state changes only after a listener has run, never
 * during the calling method.
 */
package com.valbetia.vibrantwriter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valbetia.vibrantwriter.AppController;
import com.valbetia.vibrantwriter.database.wordpressDBUtil.WordPressTableUtility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataFetchFromJson {
    private static final String TAG = "DataFetchFromJson";
    /**
     * Static final, so the list object never changes and only its contents can; getPost hands out
     * this same object.
     */
    static final ArrayList<PostDetail> postlist = new ArrayList<>();
    /**
     * Receives the comments from every getCommentRequest call and is never cleared in this class,
     * so a repeat call for the same post, or a call for another post, appends after the comments
     * already held.
     */
    static final ArrayList<CommentDetail> commentlist = new ArrayList<>();
    /**
     * Resolved once, when the class is first loaded, from the application instance, so
     * AppController.getInstance() must already return a context by then.
     */
    public static SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());

    /**
     * Fetches the full post list and parses each post's id, url, title, content, date, first
     * category, author and first attachment; the context is used only to show a toast when the
     * request fails.
     */
    public static void getPostsDataRequest(final Context c) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,"http://www.blog-site.example/api/get_posts/", null,new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        HashMap<Integer, String> authorHashMap = new HashMap<>();
                        Log.d("PPP", response.toString());
                        try {
                            JSONArray jsonArrayPosts = response.getJSONArray("posts");
                            Log.d("jsonArrayPosts", " " + jsonArrayPosts);
                            // Any missing key or wrong type throws JSONException, which leaves the
                            // loop at once, so one malformed post also stops every post after it.
                            for (int i = 0; i < jsonArrayPosts.length(); i++) {
                                JSONObject post = jsonArrayPosts.getJSONObject(i);
                                Log.d("post", " " + post);
                                int id = post.getInt("id");
                                String url = post.getString("url");
                                String title = post.getString("title");
                                String content = post.getString("content");
                                String date = post.getString("date");
                                JSONArray jsonArrayCat = post.getJSONArray("categories");
                                Log.d("jsonArrayCat", " " + jsonArrayCat);
                                // only the first category is read
                                if (jsonArrayCat.length() > 0) {
                                    JSONObject categories = jsonArrayCat.getJSONObject(0);
                                    final int cat_id = categories.getInt("id");
                                    final String cat_title = categories.getString("title");
                                }
                                JSONObject jsonObjectAuthor = post.getJSONObject("author");
                                int author_id = jsonObjectAuthor.getInt("id");
                                String author_name = jsonObjectAuthor.getString("name");
                                // The map is local to this response and put replaces an earlier
                                // name for the same id, e.g. author 3 named "A" on one post and
                                // "B" on a later one leaves 3 -> "B".
                                authorHashMap.put(author_id, author_name);
                                JSONArray jsonArrayImg = post.getJSONArray("attachments");
                                Log.d("jsonArrayImg", " " + jsonArrayImg);
                                // only the first attachment is read
                                if (jsonArrayImg.length() > 0) {
                                    JSONObject image = jsonArrayImg.getJSONObject(0);
                                    int imgId = image.getInt("id");
                                    final String imgUrl = image.getString("url");
                                    final int imgParent = image.getInt("parent");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // error
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs for any Volley failure, such as a timeout or an HTTP error status, after
                // the default retry policy has run out, because none is set on this request.
                Toast.makeText(c, "Error encountered", Toast.LENGTH_SHORT).show();
            }
        });
        // Queuing returns at once; the method ends before the response arrives, so callers cannot
        // read parsed results right after calling it.
        AppController.getInstance().addToReqQueue(jsonObjReq);
    }

    /**
     * Uri.encode percent-escapes the search term so spaces and symbols do not break the query
     * string, e.g. "a&b" becomes "a%26b" instead of starting a new parameter.
     */
    public static void getSearchRequest(final String search) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,"http://www.blog-site.example/api/get_search_results/?s=" + Uri.encode(search), null,new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("PPP", response.toString());
                        try {
                            JSONArray jsonArrayPosts = response.getJSONArray("posts");
                            Log.d("jsonArrayPosts", " " + jsonArrayPosts);
                            for (int i = 0; i < jsonArrayPosts.length(); i++) {
                                JSONObject post = jsonArrayPosts.getJSONObject(i);
                                Log.d("post", " " + post);
                                final int id = post.getInt("id");
                                final String url = post.getString("url");
                                final String title = post.getString("title");
                                final String content = post.getString("content");
                                final String date = post.getString("date");
                                JSONArray jsonArrayCat = post.getJSONArray("categories");
                                Log.d("jsonArrayCat", " " + jsonArrayCat);
                                // only the first category is read
                                if (jsonArrayCat.length() > 0) {
                                    JSONObject categories = jsonArrayCat.getJSONObject(0);
                                    final int cat_id = categories.getInt("id");
                                }
                                JSONObject jsonObjectAuthor = post.getJSONObject("author");
                                final String author_name = jsonObjectAuthor.getString("name");
                                JSONArray jsonArrayImg = post.getJSONArray("attachments");
                                Log.d("jsonArrayImg", " " + jsonArrayImg);
                                // only the first attachment is read
                                if (jsonArrayImg.length() > 0) {
                                    JSONObject image = jsonArrayImg.getJSONObject(0);
                                    final String img_url = image.getString("url");
                                    final int parent_id = image.getInt("parent");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // error
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppController.getInstance().addToReqQueue(jsonObjReq);
    }

    /**
     * Loads one post by id through the json=get_post query and turns each entry of its "comments"
     * array into a CommentDetail, keeping the parent id the server sends with it.
     */
    public static void getCommentRequest(final int postId) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,"http://www.blog-site.example/?json=get_post&post_id=" + postId, null,new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("PPP", response.toString());
                        try {
                            JSONObject jsonObjectPost = response.getJSONObject("post");
                            Log.d(TAG, "jsonObjectPost" + jsonObjectPost);
                            JSONArray jsonArrayComment = jsonObjectPost.getJSONArray("comments");
                            Log.d("jsonArrayComment", " " + jsonArrayComment.toString());
                            // A JSONException on any comment ends the loop, so comments already
                            // added stay in commentlist and the ones after it are skipped.
                            for (int j = 0; j < jsonArrayComment.length(); j++) {
                                JSONObject comments = jsonArrayComment.getJSONObject(j);
                                final int comment_id = comments.getInt("id");
                                final int parent_id = comments.getInt("parent");
                                final String comment_author = comments.getString("name");
                                final String comment_url = comments.getString("url");
                                final String comment_date = comments.getString("date");
                                final String comment_content = comments.getString("content");
                                // The constructor takes id, parent, url, name, date and content in
                                // that order, so url comes before the author name here even though
                                // the fields are read the other way round.
                                commentlist.add(new CommentDetail(comment_id, parent_id, comment_url, comment_author, comment_date, comment_content));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // error
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppController.getInstance().addToReqQueue(jsonObjReq);
    }

    /**
     * Fetches at most 10 published posts of one category (count=10&status=publish) and scans them
     * in response order until getTitleCount returns non-zero for a post id and cat_id. Afterwards
     * it sets the getJsonDataFromUrl preference from whether getNumberOfArticles returns more than
     * zero.
     */
    public static void getRecentPostCategoriesWiseRequest(final Context c, final int cat_id) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,"http://www.blog-site.example/?json=get_category_posts&id=" + cat_id + "&count=10&status=publish", null,new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        HashMap<Integer, String> authorHashMap = new HashMap<>();
                        try {
                            JSONArray jsonArrayPosts = response.getJSONArray("posts");
                            Log.d(TAG, "jsonArrayPosts catwise" + jsonArrayPosts);
                            for (int i = 0; i < jsonArrayPosts.length(); i++) {
                                JSONObject post = jsonArrayPosts.getJSONObject(i);
                                final int id = post.getInt("id");
                                final String url = post.getString("url");
                                final String title = post.getString("title");
                                final String content = post.getString("content");
                                final String date = post.getString("date");
                                JSONObject jsonObjectAuthor = post.getJSONObject("author");
                                int author_id = jsonObjectAuthor.getInt("id");
                                String author_name = jsonObjectAuthor.getString("name");
                                authorHashMap.put(author_id, author_name);
                                JSONArray jsonArrayImg = post.getJSONArray("attachments");
                                // only the first attachment is read
                                if (jsonArrayImg.length() > 0) {
                                    JSONObject image = jsonArrayImg.getJSONObject(0);
                                    final int img_id = image.getInt("id");
                                    final String img_url = image.getString("url");
                                    // Here parent is read as a string and parsed with
                                    // Integer.parseInt; a non-numeric value throws
                                    // NumberFormatException, which the JSONException catch below
                                    // does not handle.
                                    final int parent_id = Integer.parseInt(image.getString("parent"));
                                }
                                // The loop stops at the first post whose count is non-zero, e.g.
                                // if the third post returns 1, posts four to ten are never
                                // examined.
                                int count = WordPressTableUtility.getTitleCount(c, id, cat_id);
                                if (count == 0) {
                                } else {
                                    break;
                                }
                            }
                            // Runs after the loop whether it ran to the end or stopped early; it
                            // is skipped when an exception is thrown earlier in the try block.
                            int count = WordPressTableUtility.getNumberOfArticles(c);

                            if (count > 0) {
                                Log.d(TAG, "savedata inside if count");
                                // The flag is true when at least one article is counted and false
                                // at zero; apply() writes it asynchronously, so a read right after
                                // may still see the old value.
                                sharedPreferences.edit().putBoolean("getJsonDataFromUrl", true).apply();


                            } else {

                                sharedPreferences.edit().putBoolean("getJsonDataFromUrl", false).apply();
                            }

                        } catch (JSONException e) {
                            Log.e(TAG, "getRecentPostCatWiseRequest " + e);
                        }
                    }
                    // error
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // The per-attempt timeout is raised to 60000 ms, while the retry count and backoff
        // multiplier stay at Volley's defaults.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToReqQueue(jsonObjReq);


    }

    /**
     * Fetches recent posts and scans them like the category request, but each post supplies its
     * own category id, and this handler neither keeps an article count nor touches any preference.
     */
    public static void getRecentPostRequest(final Context c) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,"http://www.blog-site.example/api/get_recent_posts/", null,new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        HashMap<Integer, String> authorHashMap = new HashMap<>();
                        Log.d("PPP", response.toString());
                        try {
                            JSONArray jsonArrayPosts = response.getJSONArray("posts");
                            Log.d("jsonArrayPosts", " " + jsonArrayPosts);
                            for (int i = 0; i < jsonArrayPosts.length(); i++) {
                                JSONObject post = jsonArrayPosts.getJSONObject(i);
                                Log.d(TAG, "post" + post);

                                int id = post.getInt("id");
                                String url = post.getString("url");
                                String title = post.getString("title");
                                String content = post.getString("content");
                                String date = post.getString("date");
                                JSONArray jsonArrayCat = post.getJSONArray("categories");
                                Log.d("jsonArrayCat", " " + jsonArrayCat);
                                // Stays -1 when the post has no categories, and is then passed to
                                // getTitleCount as it is.
                                int cat_id = -1;
                                // only the first category is read
                                if (jsonArrayCat.length() > 0) {
                                    JSONObject categories = jsonArrayCat.getJSONObject(0);
                                    cat_id = categories.getInt("id");
                                    final String cat_title = categories.getString("title");
                                }
                                JSONObject jsonObjectAuthor = post.getJSONObject("author");
                                int author_id = jsonObjectAuthor.getInt("id");
                                String author_name = jsonObjectAuthor.getString("name");
                                authorHashMap.put(author_id, author_name);

                                JSONArray jsonArrayImg = post.getJSONArray("attachments");
                                Log.d("jsonArrayImg", " " + jsonArrayImg);
                                // only the first attachment is read
                                if (jsonArrayImg.length() > 0) {
                                    JSONObject image = jsonArrayImg.getJSONObject(0);
                                    int img_id = image.getInt("id");
                                    String img_url = image.getString("url");
                                    final int parent_id = image.getInt("parent");
                                }
                                // The loop stops at the first post for which getTitleCount returns
                                // non-zero, so later posts in the response are skipped.
                                int count = WordPressTableUtility.getTitleCount(c, id, cat_id);
                                if (count == 0) {
                                } else
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // error
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppController.getInstance().addToReqQueue(jsonObjReq);
    }


    /**
     * Returns the shared list itself rather than a copy, so callers see, and can change, the same
     * contents.
     */
    public static ArrayList<PostDetail> getPost() {
        return postlist;
    }

    /**
     * Returns the live list filled by getCommentRequest, which is still empty, or lacks the latest
     * post's comments, while a request is pending.
     */
    public static ArrayList<CommentDetail> getComments() {
        return commentlist;
    }

    /**
     * Submits a comment as a GET; name, email and content are percent-encoded with Uri.encode, and
     * the int post id needs no encoding. The server's status decides the toast, and the
     * application context shows it because no activity context is passed in.
     */
    public static void postComment(String commentName, String commentEmail, String commentContent, int postId) {
        Log.d(TAG, "postComment " + "http://www.blog-site.example/api/submit_comment/?post_id=" + postId + "&name=" + commentName + "&email=" + commentEmail + "&content=" + commentContent);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,"http://www.blog-site.example/api/submit_comment/?post_id=" + postId + "&name=" + Uri.encode(commentName) + "&email=" + Uri.encode(commentEmail) + "&content=" + Uri.encode(commentContent), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            Log.d(TAG, "status " + status);
                            // The comparison ignores case; "ok" and "pending" both show the
                            // success text, "error" shows the failure text, and any other status
                            // shows nothing.
                            if (status.equalsIgnoreCase("ok") || status.equalsIgnoreCase("pending")) {
                                Toast.makeText(AppController.getInstance(), "Your comment has been posted successfully. Awaiting moderation.", Toast.LENGTH_LONG).show();
                            } else if (status.equalsIgnoreCase("error")) {
                                Toast.makeText(AppController.getInstance(), "Your comment has not been posted successfully", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Log.e("TAG", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // no response body when the request failed before reaching the server
                if (error.networkResponse == null) {
                    return;
                }
                try {
                    // An HTTP error status arrives here rather than in onResponse, so its body is
                    // decoded as UTF-8 and parsed for the server's error and status fields; a body
                    // that is not JSON, or lacks either key, is only logged.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    JSONObject errorJsonObject = new JSONObject(responseBody);
                    Log.d(TAG, errorJsonObject.toString());
                    String errorMessage = errorJsonObject.getString("error");
                    String errorStatus = errorJsonObject.getString("status");
                    // The server's error text is shown only when its status is "error", ignoring
                    // case.
                    if (errorStatus.equalsIgnoreCase("error")) {
                        Toast.makeText(AppController.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
        AppController.getInstance().addToReqQueue(jsonObjReq);
    }

}
