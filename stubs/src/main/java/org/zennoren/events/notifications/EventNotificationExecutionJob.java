// Stand-in for the host's notification job: only its trigger data, which carries the event.
package org.zennoren.events.notifications;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.zennoren.events.event.EventDto;
import org.zennoren.scheduler.JobTriggerData;

public class EventNotificationExecutionJob {
    public static final String TYPE_NAME = "notification-execution-v1";

    public record Data(@JsonProperty("event_dto") EventDto eventDto) implements JobTriggerData {
        @Override
        @JsonProperty("type")
        public String type() {
            return TYPE_NAME;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private EventDto eventDto;

            public Builder eventDto(EventDto eventDto) {
                this.eventDto = eventDto;
                return this;
            }

            public Data build() {
                return new Data(eventDto);
            }
        }
    }
}
