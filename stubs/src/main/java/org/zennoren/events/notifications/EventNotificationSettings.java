// Stand-in for the host's event notification settings of an event definition: only the members this project calls.
package org.zennoren.events.notifications;

import com.fasterxml.jackson.annotation.JsonProperty;

public record EventNotificationSettings(@JsonProperty("grace_period_ms") long gracePeriodMs,
                                        @JsonProperty("backlog_size") long backlogSize) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private long gracePeriodMs;
        private long backlogSize;

        public Builder gracePeriodMs(long gracePeriodMs) {
            this.gracePeriodMs = gracePeriodMs;
            return this;
        }

        public Builder backlogSize(long backlogSize) {
            this.backlogSize = backlogSize;
            return this;
        }

        public EventNotificationSettings build() {
            return new EventNotificationSettings(gracePeriodMs, backlogSize);
        }
    }
}
