// Stand-in for the host's event notification handler: only its per-definition notification reference.
package org.zennoren.events.notifications;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EventNotificationHandler {
    public record Config(@JsonProperty("notification_id") String notificationId) {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private String notificationId;

            public Builder notificationId(String notificationId) {
                this.notificationId = notificationId;
                return this;
            }

            public Config build() {
                return new Config(notificationId);
            }
        }
    }
}
