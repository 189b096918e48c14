/*
 * Sends device registration, token refresh, app ping, feedback, read-report and unregister
 * requests to a backend as form-encoded HTTP POSTs. Each public method builds a map of named
 * string parameters, picks the matching endpoint from URLUtilities, and hands both to the private
 * post helper, whose boolean it returns. post joins the parameters into a UTF-8 form body, writes
 * it over HttpURLConnection and answers true only for status 200. A 909 status also triggers a
 * token resend through SendTokenOnAppOpen. unregister reports its outcome to the UI through the
 * broadcast in URLUtilities.displayMessage instead of returning it.
 */
package com.valbetia.vibrantwriter.utils;

import android.content.Context;
import android.util.Log;

import com.valbetia.vibrantwriter.R;
import com.valbetia.vibrantwriter.fcm.SendTokenOnAppOpen;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public final class ServerUtilities {

    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();

    private static final String TAG ="ServerUtilities";


    /**
     * Posts the six registration fields to the register endpoint. usecret is trimmed first, so a
     * null usecret throws NullPointerException here, while any other null field is sent as the
     * text "null" by post.
     */
    public static boolean register(final Context context, String uname,
                                   String uphonenumber, String ucountry,
                                   String upush_token, String umac_id, String usecret) {
        Log.d("ServerUtilities","registering device (token = " + upush_token + ")");
        String serverUrl = URLUtilities.SERVER_URL;
        Map<String, String> params = new HashMap<String, String>();
        params.put("secrettext", usecret.trim());
        params.put("token", upush_token);
        params.put("name", uname);
        params.put("phone", uphonenumber);
        params.put("country", ucountry);
        params.put("macid", umac_id);
        Log.d("ServerUtilities","inside server register country value"+ucountry);


        boolean registerResult = false;
        try {
            // post returns false for a non-200 status or a connection error rather than throwing,
            // so those failures arrive here as a false result.
            registerResult =post(context, serverUrl, params);
            if (registerResult) {
                Log.d("ServerUtilities", "register result try jobs" + registerResult);
            }


        } catch (IOException e) {
            // Reached only when post throws, which happens if UTF-8 encoding of the body fails; a
            // malformed URL raises IllegalArgumentException, which is not caught here and passes
            // to the caller.
            Log.e("ServerUtilities", "Failed to post");
            return false;
        }
        return registerResult;
    }

    /**
     * Sends the same fields with the same trimming rule as register, but to the refresh-token
     * endpoint.
     */
    public static boolean refreshToken(final Context context, String uname,
                                       String uphonenumber, String ucountry,
                                       String upush_token, String umac_id, String usecret) {
        Log.d("ServerUtilities","registering device (token = " + upush_token + ")");

          String serverUrl = URLUtilities.SERVER_REFRESH_TOKEN_URL;
        Map<String, String> params = new HashMap<String, String>();
        params.put("secrettext", usecret.trim());
        params.put("token", upush_token);
        params.put("name", uname);
        params.put("phone", uphonenumber);
        params.put("country", ucountry);
        params.put("macid", umac_id);
        Log.d("ServerUtilities","inside server register country value"+ucountry);

        boolean refreshTokenResult = false;

        try {
            refreshTokenResult =post(context, serverUrl, params);
            if (refreshTokenResult) {
                Log.d("ServerUtilities", "refresh token try " + refreshTokenResult);
            }

        } catch (IOException e) {
            Log.e("ServerUtilities", "Failed to post");
            return false;
        }
        return refreshTokenResult;
    }



    /**
     * Sends only the device id and two version strings, using upper-case parameter names unlike
     * the other requests.
     */
    public static boolean appPingToServer(final Context context, String umac_id,
                                          String uapp_version, String uos_version) {

            String serverUrl = URLUtilities.SERVER_APP_PING_URL;
            Map<String, String> params = new HashMap<String, String>();
            params.put("MAC_ID", umac_id);
            params.put("APP_VERSION", uapp_version);
            params.put("OS_VERSION", uos_version);
            boolean appPingResult = false;

        try {
            appPingResult =post(context, serverUrl, params);
            if (appPingResult) {
                Log.d("ServerUtilities", "appPing try " + appPingResult);
            }

        } catch (IOException e) {
            Log.e("ServerUtilities", "Failed to post");
            return false;
        }
        return appPingResult;
    }



    /**
     * Every feedback goes out with category_id "0" and subcategory_id "-1". The declared
     * UnsupportedEncodingException is an IOException and is caught below, so an encoding failure
     * also comes back as false.
     */
    public static boolean SendFeedbackMessage(final Context context, String mac_id, String message, String name)
            throws UnsupportedEncodingException {
        boolean sendFeedbackResult = false;
                String serverUrl = URLUtilities.SERVER_SEND_FEEDBACK_URL;

        String category_id = "0";
        String subcategory_id = "-1";

        Map<String, String> params = new HashMap<String, String>();

        // post form-encodes every value, so free text goes in as typed.
        params.put("message", message);
        params.put("name", name);

        params.put("subcategory_id",subcategory_id);
        params.put("category_id",category_id);
        params.put("mac_id",mac_id);

        try {

           sendFeedbackResult = post(context, serverUrl, params);

            if (sendFeedbackResult) {

                Log.d("ServerUtilities", "send feedback message try " + sendFeedbackResult);
            }

        } catch (IOException e) {
            // This catch does not return early; sendFeedbackResult is still false at this point,
            // so the method returns false.
            Log.e("ServerUtilities", "Failed to post");
        }
        return sendFeedbackResult;
    }


    /**
     * Sends the whole JSON object as the text of one form field; a null object becomes the string
     * "null" through String.valueOf.
     */
    public static boolean sendJSONReadReport(Context context, JSONObject readReportJsonArrayObject) {

        boolean postresult = false;

        Log.d("ServerUtilities", "SendReadReport");

        String server_Read_Url_Json = URLUtilities.SERVER_URL_READ_JSON;
        Map<String, String> params = new HashMap<String, String>();
        params.put("json_read_report",String.valueOf(readReportJsonArrayObject));

         try {
            postresult =post(context, server_Read_Url_Json, params);


            // Both branches return the same value, so the result is passed straight through from
            // post.
            if(postresult){

                return postresult;
            }
            else {

                return postresult;
            }
         } catch (IOException e) {
            Log.e("ServerUtilities", "Failed to post");
        }
     return postresult;
    }



    /**
     * Posts only the token to the register URL with "/unregister" appended, then broadcasts either
     * the server_unregistered or the server_unregister_error string.
     */
    static void unregister(final Context context, final String token) {
        Log.i("ServerUtilities","unregistering device (token = " + token + ")");
        String serverUrl = URLUtilities.SERVER_URL + "/unregister";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        try {
            // post answers false for a failed request, which shows the error message.
            if (!post(context, serverUrl, params)) {
                // Turning false into an exception sends both failure kinds to the one error
                // message; in this case the broadcast text is server_unregister_error followed by
                // "post failed".
                throw new IOException("post failed");
            }
            String message = context.getString(R.string.server_unregistered);
            URLUtilities.displayMessage(context, message);
        } catch (IOException e) {
            String message = context.getString(R.string.server_unregister_error)
                    + e.getMessage();
            URLUtilities.displayMessage(context, message);
        }
    }

    /**
     * Performs one blocking POST on the calling thread. Only two failures escape as exceptions:
     * IllegalArgumentException for an unparsable endpoint and UnsupportedEncodingException while
     * building the body. Every error after the connection is opened is caught inside and gives
     * false.
     */
    private static boolean post(final Context context, String endpoint,
                             Map<String, String> params) throws IOException {

        boolean postResult=false;

        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        // HashMap iteration order is unspecified, so parameter order in the body can vary. '&'
        // goes only between pairs, e.g. "a=1&b=2". An empty map gives an empty body. Values are
        // form-encoded, so '&', '=' or a space in one stays inside it; a null value is sent as
        // "null".
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v("ServerUtilities", "Posting to " + url);
        // Its length fixes the streaming size set below, so exactly these bytes must be written to
        // the output stream.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            Log.v("ServerUtilities", "URL > " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Streams the body unbuffered with a Content-Length of bytes.length; writing any other
            // number of bytes would make the request fail.
            conn.setFixedLengthStreamingMode(bytes.length);
            Log.v("ServerUtilities", "Post message length: " + bytes.length);
            conn.setRequestMethod("POST");
            Log.v("ServerUtilities", "setRequestMethod -POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
                Log.v("ServerUtilities", "setRequestProperty -Content-Type");
                // post the request
                OutputStream out = conn.getOutputStream();
                Log.v("ServerUtilities", "Got the output stream");
                out.write(bytes);
                // Closing the stream finishes the request body before the response code is read.
                out.close();

            // handle the response
                int status =conn.getResponseCode();
                Log.v("ServerUtilities", "Response code from web app: " + status);
                // The token resend runs before the status check, so a 909 response still makes
                // this post return false; for example, a register call that gets 909 triggers a
                // resend and returns false.
                if (status == 909) { // check if it's because need to refresh token.
                    SendTokenOnAppOpen.sendTokenOnAppOpen(context);
                }

                if (status != HttpURLConnection.HTTP_OK) {
                // This exception is caught by the catch below and logged, and the method then
                // returns false at its end.
                throw new IOException("Post failed with error code " + status);
            } else{postResult=true;
                Log.d("ServerUtilities", "post result try" + postResult);
            }
            return postResult;

        }
        catch(Exception e){
            // Catches every exception from opening, writing or reading the status, including the
            // non-200 one thrown above, so postResult stays false.
            Log.e("ServerUtilities", "Error output stream not working" +e);
        }

            finally {
                if (conn != null) {
                    // Runs on every path, including after the return of a successful status, so
                    // the connection is always released.
                    conn.disconnect();
                }
        }



        Log.d("ServerUtilities", "post result value"+ postResult);
        return postResult;
    }

}
