/*
 * Registers this install for push topics. Constructing the class does all of the work: it sets the
 * "sentTokenToServer" flag in the default shared preferences, then subscribes to each topic in
 * TOPICS through FirebaseMessaging.
 */
package com.valbetia.vibrantwriter.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public class RegistrationIntentService {

	private static final String TAG = "RegistrationIntent";

	private static final String[] TOPICS = {"global"};


	public RegistrationIntentService(final Context context) throws IOException {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The flag is set before subscribing and whatever the outcome of the subscription.
		sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
		subscribeTopics();
	}
	private void subscribeTopics() throws IOException {
		for (String topic : TOPICS) {
			try {
				FirebaseMessaging.getInstance().subscribeToTopic(topic);
				Log.d(TAG, "Subcribed: ");
			} catch (OutOfMemoryError e){
				e.printStackTrace();
			}
		}
	}
}
