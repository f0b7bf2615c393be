// Stand-in for Firebase Cloud Messaging: a received push message (notification title/body, data payload, send time).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Notification notification;
    private final Map<String, String> data;
    private final long sentTime;

    /**
     * The library builds a RemoteMessage from the received payload; this stub takes the title,
     * body, data and send time directly.
     */
    public RemoteMessage(String title, String body, Map<String, String> data, long sentTime) {
        this.notification = title == null && body == null ? null : new Notification(title, body);
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
        this.sentTime = sentTime;
    }

    /** The notification part; null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public long getSentTime() {
        return sentTime;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
