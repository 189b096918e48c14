package com.valbetia.vibrantwriter.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Endpoint URLs and broadcast constants shared by the server helpers.
 */
public final class URLUtilities {
	static final String HOST_SERVER="https://www.backend.example/gcm/";
	public static final String SERVER_URL =HOST_SERVER+"register";
	public static final String SERVER_SEND_FEEDBACK_URL =HOST_SERVER+"feedback";
	public static final String SERVER_APP_PING_URL =HOST_SERVER+"appping";
	public static final String SERVER_REFRESH_TOKEN_URL =HOST_SERVER+"refreshtoken";
	public static final String SERVER_ADD_COMMUNITY_URL =HOST_SERVER+"registercommunityupdates";
	public static final String GET_COMMUNITY_FIELDS_URL =HOST_SERVER+"getcommfields";
	public static final String SEND_APP_OPEN_ACTIVITY_URL =HOST_SERVER+"appaccess";
	public static final String NOTIFICATION_FLAG_URL =HOST_SERVER+"notificationflag";


	public static final String SERVER_REMOVE_COMMUNITY_URL =HOST_SERVER+"unregistercommunityupdates";

	public static final String SERVER_URL_READ_JSON =HOST_SERVER+"readmessagejson";
	public static final String MESSAGE_ACTIVITY_URL =HOST_SERVER+"messageactivity";

	public static final String SECRET_TEXT="YOUR_SECRET_TEXT";
	 /**
     * Google API project id registered to use GCM.
     */
    static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "Andromeda";

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.valbetia.broadcast.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";
	
    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // Receivers must register for DISPLAY_MESSAGE_ACTION and read the text from the
        // EXTRA_MESSAGE extra. sendBroadcast delivers it system-wide, not only within this app.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }


}
