/*
 * String keys for the new category count and the new post message.
 */
package com.valbetia.vibrantwriter;

public class QuickstartPreferences {

    public static final String NEW_NO_OF_CATEGORIES = "newNoOfCategories";
    public static final String NEW_POST_MESSAGE    = "newPostMessage";

}
