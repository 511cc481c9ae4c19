/*
 * Stand-in for the push-messaging library's message class. The real library cannot be had in
 * this build, so this holds a data message (key/value pairs and an id) that a host or a test
 * builds with the public constructor and hands to FirebaseMessagingService.onMessageReceived.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RemoteMessage {

    private final String messageId;
    private final Map<String, String> data;

    /**
     * A data message with the given pairs; it gets a fresh message id, as the sending service
     * would give it.
     */
    public RemoteMessage(Map<String, String> data) {
        this.messageId = UUID.randomUUID().toString();
        this.data = data == null ? new HashMap<String, String>() : new HashMap<>(data);
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * A data message carries no notification part, so this is always null here.
     */
    public Notification getNotification() {
        return null;
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    /**
     * The notification part of a message (title, body); data messages have none.
     */
    public static class Notification {
    }
}
