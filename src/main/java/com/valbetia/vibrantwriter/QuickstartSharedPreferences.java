/*
 * Key names for values kept in shared preferences, so code that reads a value and code that writes
 * it use the same strings.
 */
package com.valbetia.vibrantwriter;

public class QuickstartSharedPreferences {
    public static final String ALARM_MANAGER = "alarmManager";
    public static final String APP_OPEN_COUNTER = "appOpenCounter";
    public static final String BLOG_MSG_NOTIFICATION = "blogMsgNotification";
    public static final String BLOG_MSG_NOTIFICATION_SOUND = "blogMsgNotificationSound";
    public static final String DATABASE_CREATED = "databaseCreated";
    public static final String DeleteMessageNoOfMsgs  = "DeleteMessageNoOfMsgs";
    public static final String DATE_CHECK_FOR_ALARM = "dateCheckForAlarm";
    public static final String FEEDBACK_SENT = "feedbackSent";
    public static final String GET_DATA_FETCH_STATUS = "getDataFetchStatus";
    public static final String GET_REFRESH_FLAG = "getRefreshFlag";
    public static final String GET_REFRESH_STATUS = "getRefreshStatus";
    public static final String GET_JSON_DATA_FROM_URL = "getJsonDataFromUrl";
    /**
     * GcmActivation polls this boolean and leaves for the main screen once it reads true.
     */
    public static final String GET_RSS_FEEDS_URL = "getRssFeedsUrl";
    public static final String MSG_NOTIFICATION = "msgNotification";
    public static final String MAC_ID = "macId";
    public static final String MSG_NOTIFICATION_SOUND = "msgNotificationSound";
    /**
     * GcmActivation reads this with a default of false, and sends the token again on each Try
     * again while it stays false.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    /**
     * GcmActivation sets this true just before it opens MainActivity.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

}
