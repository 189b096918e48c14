/*
 * Stand-in for Firebase Cloud Messaging's topic calls, a Google service on a device. A subscription
 * is recorded here and can be read back with getSubscribedTopics.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public synchronized Set<String> getSubscribedTopics() {
        return new LinkedHashSet<>(topics);
    }
}
