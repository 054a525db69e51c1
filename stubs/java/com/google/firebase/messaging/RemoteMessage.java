// Stand-in for Firebase Cloud Messaging (not reachable here): an incoming message with its id and data.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * The builder drops its to argument, which Firebase's builder keeps as the message's destination;
 * only the id and data are held.
 */
public class RemoteMessage {
    private final String messageId;
    private final Map<String, String> data;

    private RemoteMessage(String messageId, Map<String, String> data) {
        this.messageId = messageId;
        this.data = data;
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {
        private String messageId;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(messageId, new HashMap<>(data));
        }
    }
}
